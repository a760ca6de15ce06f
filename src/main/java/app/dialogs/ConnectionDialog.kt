/*
 * Wraps the inflated dialog layout in a DialogHost and shows it when the config connection status
 * emits, or when bytesIn emits after an update-state event. u sets binding, and D binds
 * appViewModel, builds the host with its footer hidden, and keeps it in progressDialog until it is
 * dismissed. userSession and lastAccount form the account cache that checkUser reads and
 * refreshes.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.r_2
import app.account.UserAccount
import app.config.ConfigStore
import app.databinding.BaseDialogBinding
import app.viewmodels.AccountViewModel
import app.viewmodels.AppViewModel
import app.status.ConfigViewModel
import app.viewmodels.ConnectionViewModel
import app.viewmodels.SettingsViewModel
import com.andromedavpn.pro.R

/**
 * Shows the connection state and the result of the user check in a [DialogHost].
 */
class ConnectionDialog : r_2() {

    var userSession: UserAccount? = null
    var lastAccount: String? = null
    var helper: ConfigStore? = null
    var progressDialog: DialogHost? = null
    var binding: BaseDialogBinding? = null

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(L())
    }
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(L())
    }
    val configViewModel: ConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(L())
    }
    val connectionViewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConnectionViewModel.from(L())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(L())
    }

    override fun D(view: View) {
        // This local flag is captured by the observers below. Each updateState emission sets it to
        // true, and the next bytesIn emission clears it and shows the dialog once.
        var awaitingCheck = true
        appViewModel.updateState().e(p()) {
            awaitingCheck = true
        }

        binding?.run {
            setAppViewModel(appViewModel)
            m(p())
        }
        val context = M()
        // With a null binding, D returns here and creates no host and no observers.
        val dialog = DialogHost(context, binding ?: return)
        dialog.binding.footer.visibility = View.GONE
        dialog.setOnDismissListener {
            // Clearing the field on dismiss turns the observers' show() calls into no-ops until D
            // builds a new host.
            progressDialog = null
        }
        progressDialog = dialog

        configViewModel.connectionStatus.e(p()) {
            progressDialog?.show()
        }

        accountViewModel.bytesIn.e(p()) {
            if (awaitingCheck) {
                awaitingCheck = false
                progressDialog?.show()
            }
        }
    }

    override fun u(
        inflater: LayoutInflater,
        group: ViewGroup?
    ): View? {
        binding = androidx.databinding.d_2.a(inflater, R.layout.dialog, group) as BaseDialogBinding?
        return binding?.e
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
