/*
 * Shows the configs layout in a ProgressDialog whose visibility follows view model events:
 * configList shows it, while configStatus and appStatus dismiss it. D binds four view models,
 * builds the dialog, and restores and saves the scroll view's offsets in the scroll_position
 * shared preferences, so the list reopens where it was left. v sets Y and cancels the dialog if it
 * is still showing.
 */
package app.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.r_2
import app.databinding.ConfigsBinding
import app.databinding.ConfigsBindingImpl
import app.viewmodels.AccountViewModel
import app.viewmodels.AppViewModel
import app.status.ConfigViewModel
import app.viewmodels.SettingsViewModel
import com.andromedavpn.pro.R

class ConfigDialog : r_2() {

    var binding: ConfigsBinding? = null
    var dialog: ProgressDialog? = null

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(L())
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
        binding?.run {
            // store the model on the binding, mark it dirty and request a rebind
            val model = settingsViewModel
            val impl = this as ConfigsBindingImpl
            impl.mSettingsViewModel = model
            synchronized(impl) {
                impl.mDirtyFlags = impl.mDirtyFlags or 8L
            }
            impl.b(3)
            impl.j()
            setAppViewModel(appViewModel)
            setAccountViewModel(accountViewModel)
            setConfigViewModel(configViewModel)
            m(p())
        }

        val dialog = ProgressDialog(M())
        // When binding or its root is null, D returns here, leaving this.dialog unset and wiring
        // no scroll handling or observers.
        dialog.setContentView(binding?.e ?: return)
        this.dialog = dialog

        // restore the saved scroll offsets once the scroll view is laid out
        val scrollPosition = L().getSharedPreferences("scroll_position", Context.MODE_PRIVATE)
        // Both offsets default to 0, so the first opening starts at the top-left.
        val x = scrollPosition.getInt("scroll_position_x", 0)
        val y = scrollPosition.getInt("scroll_position_y", 0)
        binding?.run {
            // Posting runs the assignment after the view's pending layout pass, when the content
            // the offsets apply to has been measured.
            scrollView?.post {
                scrollView?.scrollX = x
                scrollView?.scrollY = y
            }
        }
        // Every scroll change writes both offsets with apply(), which commits asynchronously and
        // does not block the UI thread.
        binding?.scrollView?.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                L().getSharedPreferences("scroll_position", Context.MODE_PRIVATE).edit()
                    .putInt("scroll_position_x", scrollX)
                    .putInt("scroll_position_y", scrollY)
                    .apply()
            })

        // The dialog is reached through the field in each observer, so these observers act on the
        // instance built by the latest D.
        settingsViewModel.configList.e(p()) {
            this.dialog?.show()
        }

        settingsViewModel.configStatus.e(p()) {
            this.dialog?.dismiss()
        }

        appViewModel.appStatus.e(p()) {
            this.dialog?.dismiss()
        }
    }

    override fun u(
        inflater: LayoutInflater, group: ViewGroup?
    ): View {
        // The group parameter is ignored and null is passed as the parent. The !! throws if the
        // cast result is null.
        binding = androidx.databinding.d_2.a(inflater, R.layout.dialog_config, null) as ConfigsBinding?
        return binding!!.e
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
