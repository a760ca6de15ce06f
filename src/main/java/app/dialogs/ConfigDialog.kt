/*
 * Shows the configs layout in a ProgressDialog whose visibility follows view model events:
 * configList shows it, while configStatus and appStatus dismiss it. onViewCreated binds four view models,
 * builds the dialog, and restores and saves the scroll view's offsets in the scroll_position
 * shared preferences, so the list reopens where it was left. onDestroy cancels the dialog if it
 * is still showing.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import app.databinding.ConfigsBindingBase as ConfigsBinding
import app.databinding.ConfigsFragmentBinding as ConfigsBindingImpl
import app.status.DeviceStatusViewModel as AccountViewModel
import app.status.AppCardModel as AppViewModel
import app.status.ConfigListViewModel as ConfigViewModel
import app.status.ConfigViewModel as SettingsViewModel
import com.andromedavpn.pro.R

class ConfigDialog : Fragment() {

    var binding: ConfigsBinding? = null
    var dialog: ProgressDialog? = null

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(requireActivity())
    }
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(requireActivity())
    }
    val configViewModel: ConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(requireActivity())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        binding?.run {
            // store the model on the binding, mark it dirty and request a rebind
            val impl = this as ConfigsBindingImpl
            impl.mSettingsViewModel = settingsViewModel
            synchronized(impl) {
                impl.mDirtyFlags = impl.mDirtyFlags or 8L
            }
            impl.notifyPropertyChanged(3)
            impl.requestRebind()
            setAppViewModel(appViewModel)
            setAccountViewModel(accountViewModel)
            setConfigViewModel(configViewModel)
            lifecycleOwner = viewLifecycleOwner
        }

        val dialog = ProgressDialog(requireContext())
        // When binding or its root is null, onViewCreated returns here, leaving this.dialog unset and wiring
        // no scroll handling or observers.
        dialog.setContentView(binding?.root ?: return)
        this.dialog = dialog

        // restore the saved scroll offsets once the scroll view is laid out
        val scrollPosition = requireActivity().getSharedPreferences("scroll_position", Context.MODE_PRIVATE)
        // Both offsets default to 0, so the first opening starts at the top-left.
        val x = scrollPosition.getInt("scroll_position_x", 0)
        val y = scrollPosition.getInt("scroll_position_y", 0)
        binding?.run {
            // Posting runs the assignment after the view's pending layout pass, when the content
            // the offsets apply to has been measured.
            scrollView?.post {
                scrollView.scrollX = x
                scrollView.scrollY = y
            }
        }
        // Every scroll change writes both offsets with apply(), which commits asynchronously and
        // does not block the UI thread.
        binding?.scrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                requireActivity().getSharedPreferences("scroll_position", Context.MODE_PRIVATE).edit()
                    .putInt("scroll_position_x", scrollX)
                    .putInt("scroll_position_y", scrollY)
                    .apply()
            })

        // The dialog is reached through the field in each observer, so these observers act on the
        // instance built by the latest onViewCreated.
        settingsViewModel.configList.observe(viewLifecycleOwner) {
            this.dialog?.show()
        }

        settingsViewModel.configStatus.observe(viewLifecycleOwner) {
            this.dialog?.dismiss()
        }

        appViewModel.appStatus.observe(viewLifecycleOwner) {
            this.dialog?.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        // The group parameter is ignored and null is passed as the parent. The !! throws if the
        // cast result is null.
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.dialog_config, null, false) as ConfigsBinding?
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()

        dialog?.run {
            if (isShowing) cancel()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
