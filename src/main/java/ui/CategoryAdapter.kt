package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigItem
import app.databinding.ConfigItemBinding
import app.status.AppCardModel
import app.status.ConfigViewModel
import com.andromedavpn.pro.R
import model.ConfigCategory

/** The config rows of one category card (item_config). */
class CategoryAdapter(
    private val appViewModel: AppCardModel?,
    private val configViewModel: ConfigViewModel?,
) : RecyclerView.Adapter<BindingHolder<ConfigItemBinding>>() {

    @JvmField
    val items = ArrayList<ConfigItem>()

    @JvmField
    var category: ConfigCategory? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder.inflate<ConfigItemBinding>(parent, R.layout.item_config)

    override fun onBindViewHolder(holder: BindingHolder<ConfigItemBinding>, position: Int) = holder.binding.run {
        setConfigItem(items[position])
        setCategory(category)
        setAppViewModel(appViewModel)
        setConfigViewModel(configViewModel)
        executePendingBindings()
    }
}

/** A row and its binding; the row observes its models with the screen's lifecycle. */
class BindingHolder<T : androidx.databinding.ViewDataBinding>(val binding: T) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        fun <T : androidx.databinding.ViewDataBinding> inflate(parent: ViewGroup, layout: Int): BindingHolder<T> {
            val binding = DataBindingUtil.inflate<T>(LayoutInflater.from(parent.context), layout, parent, false)
            binding.lifecycleOwner = parent.findViewTreeLifecycleOwner()
            return BindingHolder(binding)
        }
    }
}
