/*
 * Inflates a layout into a data binding, then attaches five view models to it. Each view model
 * comes from ViewModelProvider(this) through a lazy delegate. The inflation method u must run
 * before D, because D skips all binding work while binding is null. w calls super.w() and then
 * sets binding back to null, so the view tree is not kept.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.r_2
import androidx.lifecycle.ViewModelProvider
import app.databinding.BindingBase
import app.databinding.ConfigEditorBinding
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import ca.LazyUtils
import com.andromedavpn.pro.R

// Config screen: inflates fragment_config and binds its view models to the layout.
class ConfigFragment : r_2() {

    @JvmField
    var binding: BindingBase? = null

    @JvmField
    val stateHolder: Lazy<AppCardModel> = LazyUtils.create(3) {
        ViewModelProvider(this)[AppCardModel::class.java]
    }

    @JvmField
    val proxyState: Lazy<ConfigListViewModel> = LazyUtils.create(3) {
        ViewModelProvider(this)[ConfigListViewModel::class.java]
    }

    @JvmField
    val serverListModel: Lazy<ConfigViewModel> = LazyUtils.create(3) {
        ViewModelProvider(this)[ConfigViewModel::class.java]
    }

    @JvmField
    val statusModel: Lazy<ProfileModel> = LazyUtils.create(3) {
        ViewModelProvider(this)[ProfileModel::class.java]
    }

    @JvmField
    val connectionViewModel: Lazy<DeviceStatusViewModel> = LazyUtils.create(3) {
        ViewModelProvider(this)[DeviceStatusViewModel::class.java]
    }

    @JvmField
    val backPressCallback = androidx.activity.d_2(11, this)

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun D(view: View) {
        binding?.let { binding ->
            val appModel = stateHolder.value as AppCardModel
            // This cast assumes the inflated binding is a ConfigEditorBinding, so any other
            // BindingBase subtype throws ClassCastException here.
            val obj = binding as ConfigEditorBinding
            obj.appCardModel = appModel
            // The OR with 4096L (bit 12) holds the binding's monitor, so it cannot interleave with
            // other synchronized updates of dirtyFlags on the same object.
            synchronized(obj) {
                obj.dirtyFlags = obj.dirtyFlags or 4096L
            }
            obj.b(1)
            obj.j()
        }
        binding?.setStatusModel(proxyState.value as ConfigListViewModel)
        binding?.setViewModel(serverListModel.value as ConfigViewModel)
        binding?.setConnectionModel(connectionViewModel.value as DeviceStatusViewModel)
        binding?.setProfileModel(statusModel.value as ProfileModel)
        binding?.m(p()) // This sets lifecycle owner to binding
        (connectionViewModel.value as DeviceStatusViewModel).status
            .e(p()) { onStatusChanged(it) }

        binding?.let {
            // Each click builds a new sheet instance and passes it the parent fragment manager and
            // a tag string.
            it.detailsButton?.setOnClickListener {
                ConfigServerDetailsSheet().s(parentFragmentManager, "details")
            }
            it.sidebarButton?.setOnClickListener {
                ConfigSidebarSheet().s(parentFragmentManager, "swiper")
            }
        }
    }

    private fun onStatusChanged(event: Any?) {
    }

    override fun u(inflater: LayoutInflater, group: ViewGroup?): View {
        binding = androidx.databinding.d_2.a(
            inflater,
            R.layout.fragment_config,
            group
        ) as BindingBase?
        return binding?.let {
            // The !! throws a NullPointerException if binding is null after the cast, so this
            // method never returns a null View.
            it.e
        }!!
    }

    override fun w() {
        super.w()
        binding = null
    }
}
