/*
 * Displays the logger layout in a ProgressDialog that appears whenever
 * accountViewModel.loggerEvent emits and closes on the secondary button. The lateinit binding
 * must be set by onCreateView before onViewCreated runs, or reading it throws
 * UninitializedPropertyAccessException. onViewCreated binds the app, account and config models and
 * stores the dialog, and onDestroy cancels it if it is still showing.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.LoggerBinding
import app.databinding.ActivityLoggerBinding as LoggerBindingImpl
import app.status.DeviceStatusViewModel as AccountViewModel
import app.status.AppCardModel as AppViewModel
import app.status.ConfigListViewModel as ConfigViewModel
import app.status.ConfigViewModel as SettingsViewModel
import com.andromedavpn.pro.R

class LoggerDialog : Fragment() {
    lateinit var binding: LoggerBinding
    var dialog: ProgressDialog? = null

    init {
        // this lazy is created but never read
        lazy(LazyThreadSafetyMode.NONE) { SettingsViewModel.from(requireActivity()) }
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
        // store the model on the binding, mark it dirty and request a rebind
        val impl = binding as LoggerBindingImpl
        impl.appViewModel = appViewModel
        synchronized(impl) {
            impl.mDirtyFlags = impl.mDirtyFlags or 8L
        }
        impl.notifyPropertyChanged(1)
        impl.requestRebind()
        binding.setAccountViewModel(accountViewModel)
        binding.setConfigViewModel(configViewModel)
        binding.lifecycleOwner = viewLifecycleOwner

        val dialog = ProgressDialog(requireContext())
        dialog.setContentView(binding.root)

        // The listener dismisses the local instance captured here, so it stays tied to the dialog
        // this call created.
        binding.secondaryButton.setOnClickListener {
            dialog.dismiss()
        }
        this.dialog = dialog

        // Each emission shows the dialog again through the field, even after the button has
        // dismissed it.
        accountViewModel.loggerEvent.observe(viewLifecycleOwner) {
            this.dialog?.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        // The cast to the non-null LoggerBinding throws if inflation yields null.
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.activity_logger, null, false) as LoggerBinding
        return binding.root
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
