/*
 * Inflates a layout into a data binding, then attaches five view models to it. Each view model
 * is the activity's instance (from(requireActivity())) through a lazy delegate. onCreateView must run
 * before onViewCreated, which skips all binding work while binding is null. onDestroyView calls super and then
 * sets binding back to null, so the view tree is not kept.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.databinding.BindingBase
import app.databinding.ConfigEditorBinding
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import com.andromedavpn.pro.R

// Config screen: inflates fragment_config and binds its view models to the layout.
class ConfigFragment : Fragment() {

    @JvmField
    var binding: BindingBase? = null

    @JvmField
    val appViewModel: Lazy<AppCardModel> = lazy(LazyThreadSafetyMode.NONE) {
        AppCardModel.from(requireActivity())
    }

    @JvmField
    val labelsViewModel: Lazy<ConfigListViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        ConfigListViewModel.from(requireActivity())
    }

    @JvmField
    val configViewModel: Lazy<ConfigViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(requireActivity())
    }

    @JvmField
    val profileModel: Lazy<ProfileModel> = lazy(LazyThreadSafetyMode.NONE) {
        ProfileModel.from(requireActivity())
    }

    @JvmField
    val connectionViewModel: Lazy<DeviceStatusViewModel> = lazy(LazyThreadSafetyMode.NONE) {
        DeviceStatusViewModel.from(requireActivity())
    }

    @JvmField
    val backPressCallback = object : androidx.activity.OnBackPressedCallback(false) { override fun handleOnBackPressed() {} }

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        binding?.let { binding ->
            val appModel = appViewModel.value
            // This cast assumes the inflated binding is a ConfigEditorBinding, so any other
            // BindingBase subtype throws ClassCastException here.
            val obj = binding as ConfigEditorBinding
            obj.fontModel = appModel
            // The OR with 4096L (bit 12) holds the binding's monitor, so it cannot interleave with
            // other synchronized updates of dirtyFlags on the same object.
            synchronized(obj) {
                obj.dirtyFlags = obj.dirtyFlags or 4096L
            }
            obj.notifyPropertyChanged(1)
            obj.requestRebind()
        }
        binding?.setStatusModel(labelsViewModel.value)
        binding?.setViewModel(configViewModel.value)
        binding?.setConnectionModel(connectionViewModel.value)
        binding?.setProfileModel(profileModel.value)
        binding?.lifecycleOwner = viewLifecycleOwner // This sets lifecycle owner to binding
        connectionViewModel.value.status
            .observe(viewLifecycleOwner) { onStatusChanged(it) }

        binding?.let {
            // Each click builds a new sheet instance and passes it the parent fragment manager and
            // a tag string.
            it.detailsButton?.setOnClickListener {
                ConfigServerDetailsSheet().show(parentFragmentManager, "details")
            }
            it.sidebarButton?.setOnClickListener {
                ConfigSidebarSheet().show(parentFragmentManager, "swiper")
            }
        }
    }

    private fun onStatusChanged(event: Any?) {
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: android.os.Bundle?): View {
        binding = androidx.databinding.DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_config,
            group, false
        ) as BindingBase?
        return binding?.let {
            // The !! throws a NullPointerException if binding is null after the cast, so this
            // method never returns a null View.
            it.root
        }!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
