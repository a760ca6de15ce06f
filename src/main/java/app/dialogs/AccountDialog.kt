/*
 * Hosts the base dialog layout in a lazily built DialogHost and starts an account load whenever
 * settingsViewModel.accountState emits. checkAccount clears accountReady, launches loadAccount in
 * the settings model's viewModelScope, and connects the account model to the settings model's
 * sources. w cancels the host, which first builds it if it was never used.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.r_2
import androidx.lifecycle.viewModelScope
import app.databinding.BaseDialogBinding
import app.state.AppState
import app.viewmodels.AccountViewModel
import app.viewmodels.AppViewModel
import app.viewmodels.ConnectionViewModel
import app.viewmodels.SettingsViewModel
import com.andromedavpn.pro.R
import kotlinx.coroutines.launch

class AccountDialog : r_2() {

    lateinit var binding: BaseDialogBinding

    /**
     * Dialog created on first use.
     */
    val dialogLazy: Lazy<DialogHost> = lazy {
        // The default lazy is synchronized. Building the host reads the lateinit binding, so the
        // first access must come after u.
        DialogHost(M(), binding)
    }

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(L())
    }
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(L())
    }
    val connectionViewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConnectionViewModel.from(L())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(L())
    }

    override fun D(view: View) {
        // This first access builds the host, which is why it follows the inflation done in u.
        dialogLazy.value.hideProgress()

        binding.setAppViewModel(appViewModel)
        binding.m(p())

        settingsViewModel.accountState.e(p()) {
            checkAccount(this)
        }
    }

    override fun u(
        inflater: LayoutInflater, group: ViewGroup?
    ): View {
        binding = androidx.databinding.d_2.a(inflater, R.layout.dialog, group) as BaseDialogBinding
        val view = binding.e
        return view
    }

    override fun w() {
        Y = true

        dialogLazy.value.cancel()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun checkAccount(dialog: AccountDialog) {
            // A null saved account is replaced with an empty string before loading.
            val account: String = AppState.savedAccount ?: ""

            val viewModel = dialog.settingsViewModel
            viewModel.accountReady.j(false)
            // The load runs in the view model's scope, so it is tied to that model rather than to
            // this dialog.
            viewModel.viewModelScope.launch {
                viewModel.loadAccount(account)
            }

            // launch returns at once, so observeSources runs without waiting for loadAccount to
            // finish.
            dialog.accountViewModel.observeSources(dialog.settingsViewModel)
        }
    }
}
