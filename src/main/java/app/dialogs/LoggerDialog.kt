/*
 * Displays the logger layout in a ProgressDialog that appears whenever
 * accountViewModel.selectedServer emits and closes on the secondary button. The lateinit binding
 * must be set by u before D runs, or reading it throws UninitializedPropertyAccessException. D
 * binds the app, account and config models and stores the dialog, and v cancels it if it is still
 * showing.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.r_2
import app.databinding.LoggerBinding
import app.databinding.LoggerBindingImpl
import app.viewmodels.AccountViewModel
import app.viewmodels.AppViewModel
import app.status.ConfigViewModel
import app.viewmodels.SettingsViewModel
import com.andromedavpn.pro.R

class LoggerDialog : r_2() {
    lateinit var binding: LoggerBinding
    var dialog: ProgressDialog? = null

    init {
        // this lazy is created but never read
        lazy(LazyThreadSafetyMode.NONE) { SettingsViewModel.from(L()) }
    }

    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(L())
    }
    val configViewModel: ConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(L())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(L())
    }

    override fun D(view: View) {
        // store the model on the binding, mark it dirty and request a rebind
        val model = appViewModel
        val impl = binding as LoggerBindingImpl
        impl.mAppViewModel = model
        synchronized(impl) {
            impl.mDirtyFlags = impl.mDirtyFlags or 8L
        }
        impl.b(1)
        impl.j()
        binding.setAccountViewModel(accountViewModel)
        binding.setConfigViewModel(configViewModel)
        binding.m(p())

        val dialog = ProgressDialog(M())
        dialog.setContentView(binding.e)

        // The listener dismisses the local instance captured here, so it stays tied to the dialog
        // this call created.
        binding.secondaryButton.setOnClickListener {
            dialog.dismiss()
        }
        this.dialog = dialog

        // Each emission shows the dialog again through the field, even after the button has
        // dismissed it.
        accountViewModel.selectedServer.e(p()) {
            this.dialog?.show()
        }
    }

    override fun u(
        inflater: LayoutInflater, group: ViewGroup?
    ): View {
        // The cast to the non-null LoggerBinding throws if inflation yields null.
        binding = androidx.databinding.d_2.a(inflater, R.layout.activity_logger, null) as LoggerBinding
        return binding.e
    }

    override fun v() {
        Y = true

        dialog?.run {
            if (isShowing) cancel()
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
