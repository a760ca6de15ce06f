/*
 * Hosts the base dialog layout in a lazily built DialogHost and starts an account load whenever
 * settingsViewModel.accountState emits. checkAccount clears accountReady, launches loadAccount in
 * the settings model's viewModelScope, and connects the account model to the settings model's
 * sources. onDestroyView cancels the host, which first builds it if it was never used.
 */
package app.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import app.databinding.BaseDialogBinding
import app.dispatch.DispatchLambda
import app.event.Event
import app.state.AppState
import app.ui.LiveDataObserver
import app.status.DeviceStatusViewModel as AccountViewModel
import app.status.AppCardModel as AppViewModel
import app.status.ConfigViewModel as ConnectionViewModel
import app.status.ConfigViewModel as SettingsViewModel
import com.andromedavpn.pro.R
import kotlinx.coroutines.launch

class AccountDialog : Fragment() {

    lateinit var binding: BaseDialogBinding

    /** Shows that a load runs: the icon spins. */
    val refreshTask = Runnable { binding.refreshIcon.animate().rotationBy(360f).setDuration(1000).start() }

    /**
     * Dialog created on first use.
     */
    val dialogLazy: Lazy<DialogHost> = lazy {
        // The default lazy is synchronized. Building the host reads the lateinit binding, so the
        // first access must come after onCreateView.
        DialogHost(requireContext(), binding)
    }

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(requireActivity())
    }
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(requireActivity())
    }
    val connectionViewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConnectionViewModel.from(requireActivity())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // This first access builds the host, so it has to follow the inflation in onCreateView.
        dialogLazy.value.hideProgress()

        binding.setAppViewModel(appViewModel)
        binding.lifecycleOwner = viewLifecycleOwner

        settingsViewModel.accountState.observe(viewLifecycleOwner) {
            checkAccount(this)
        }
        // The refresh button loads the account again; DispatchLambda id 2 turns it off while loading.
        binding.refreshButton.setOnClickListener { settingsViewModel.accountState.value = Event(null) }
        settingsViewModel.accountReady.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(2, this)))
    }

    override fun onCreateView(
        inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View {
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.dialog, group, false) as BaseDialogBinding
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        dialogLazy.value.cancel()
    }

    companion object {
        const val DEFAULT_INDEX = 0

        @JvmStatic
        fun checkAccount(dialog: AccountDialog) {
            // A null saved account is replaced with an empty string before loading.
            val account: String = AppState.savedAccount ?: ""

            val viewModel = dialog.settingsViewModel
            viewModel.accountReady.value = false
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
