/*
 * Binds the configs of one category into item_config rows. The caller fills items and sets
 * category. Each bind gives a row its config, that category and both shared models. Rows come from
 * BindingHolder.inflate, which takes the lifecycle owner from the parent's view tree. bound() then
 * attaches that owner and runs the bindings at once, so a recycled row shows its new config in the
 * same layout pass. The other adapters build their rows the same way.
 */
package ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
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

    /**
     * Nothing in this adapter calls notify after this list changes, so whoever edits it must call
     * one.
     */
    @JvmField
    val items = ArrayList<ConfigItem>()

    @JvmField
    var category: ConfigCategory? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder.inflate<ConfigItemBinding>(parent, R.layout.item_config)

    override fun onBindViewHolder(holder: BindingHolder<ConfigItemBinding>, position: Int) {
        holder.binding.setConfigItem(items[position])
        holder.binding.setCategory(category)
        holder.binding.setAppViewModel(appViewModel)
        holder.binding.setConfigViewModel(configViewModel)
        holder.bound()
    }
}

/** A row and its binding; once its variables are set, the row observes its models with the screen's lifecycle. */
class BindingHolder<T : ViewDataBinding>(val binding: T, private val owner: LifecycleOwner?) :
    RecyclerView.ViewHolder(binding.root) {

    fun bound() {
        binding.lifecycleOwner = owner
        binding.executePendingBindings()
    }

    companion object {
        /**
         * The owner is looked up once, when the row is created; a parent outside any lifecycle
         * tree gives null, and then LiveData changes are not pushed to the row.
         */
        fun <T : ViewDataBinding> inflate(parent: ViewGroup, layout: Int) = BindingHolder(
            DataBindingUtil.inflate<T>(LayoutInflater.from(parent.context), layout, parent, false),
            parent.findViewTreeLifecycleOwner())
    }
}
