/*
 * Binds each category into an item_category card, passing it the category and the app and config
 * models, then attaches the screen's lifecycle owner through BindingHolder.bound. The caller fills
 * items and must call notify itself, as with CategoryAdapter.
 */
package ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryItemBinding
import app.status.AppCardModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import com.andromedavpn.pro.R
import model.ConfigCategory

/** The category cards of the config chooser (item_category). */
class ConfigAdapter(
    private val appViewModel: AppCardModel?,
    private val configViewModel: ConfigViewModel?,
    private val deviceStatus: DeviceStatusViewModel?,
) : RecyclerView.Adapter<BindingHolder<CategoryItemBinding>>() {

    @JvmField
    val items = ArrayList<ConfigCategory>()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder.inflate<CategoryItemBinding>(parent, R.layout.item_category)

    /**
     * Rows are recycled, so each bind sets every variable again and leaves nothing from the card's
     * previous category.
     */
    override fun onBindViewHolder(holder: BindingHolder<CategoryItemBinding>, position: Int) {
        holder.binding.setCategory(items[position])
        holder.binding.setAppViewModel(appViewModel)
        holder.binding.setConfigViewModel(configViewModel)
        holder.bound()
    }
}
