/*
 * Wraps the inflated dialog layout in a DialogHost and shows it when the config connection status
 * emits (as it does when a connection comes up) while the theme's APP_CHECKUSER_DIALOG_ENABLED is
 * true, or when bytesIn emits after an update-state event. onCreateView sets binding, and
 * onViewCreated binds appViewModel, builds the host with its footer hidden, and keeps it in
 * progressDialog until it is dismissed, at the latest when the view is destroyed. userSession and
 * lastAccount form the account cache that checkUser reads and refreshes.
 */
package app.dialogs

import app.dispatch.DispatchLambda
import app.event.Event
import app.ui.LiveDataObserver
import kotlin.jvm.internal.Ref
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.account.UserAccount
import app.labels.LabelMap
import app.state.AppState
import app.status.ProfileModel
import kotlinx.coroutines.launch
import app.config.ConfigStore
import app.databinding.BaseDialogBinding
import app.status.DeviceStatusViewModel as AccountViewModel
import app.status.AppCardModel as AppViewModel
import app.status.ConfigListViewModel as ConfigViewModel
import app.status.ConfigViewModel as ConnectionViewModel
import app.status.ConfigViewModel as SettingsViewModel
import com.andromedavpn.pro.R

/**
 * Shows the connection state and the result of the user check in a [DialogHost].
 */
class ConnectionDialog : Fragment() {

    var userSession: UserAccount? = null
    var lastAccount: String? = null
    var helper: ConfigStore? = null
    var progressDialog: DialogHost? = null
    var binding: BaseDialogBinding? = null

    val settingsViewModel: SettingsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        SettingsViewModel.from(requireActivity())
    }
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AppViewModel.from(requireActivity())
    }
    val configViewModel: ConfigViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConfigViewModel.from(requireActivity())
    }
    val connectionViewModel: ConnectionViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ConnectionViewModel.from(requireActivity())
    }
    val accountViewModel: AccountViewModel by lazy(LazyThreadSafetyMode.NONE) {
        AccountViewModel.from(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // This local flag is captured by the observers below. Each updateState emission sets it to
        // true, and the next bytesIn emission clears it and shows the dialog once.
        var awaitingCheck = false
        appViewModel.updateState().observe(viewLifecycleOwner) {
            awaitingCheck = true
        }

        binding?.run {
            setAppViewModel(appViewModel)
            lifecycleOwner = viewLifecycleOwner
        }
        val context = requireContext()
        // With a null binding, onViewCreated returns here and creates no host and no observers.
        val dialog = DialogHost(context, binding ?: return)
        dialog.binding.footer.visibility = View.GONE
        dialog.setOnDismissListener {
            // Clearing the field on dismiss turns the observers' show() calls into no-ops until
            // onViewCreated builds a new host.
            progressDialog = null
        }
        progressDialog = dialog
        // Each showing checks the account typed on the config screen.
        dialog.setOnShowListener {
            val account = ProfileModel.from(requireActivity()).username.value.orEmpty()
            AppState.savedAccount = account
            viewLifecycleOwner.lifecycleScope.launch {
                checkUser(progressDialog, this@ConnectionDialog, account, configViewModel.labels.value ?: LabelMap(emptyMap()))
                // A checked user's account data is loaded next (the account dialog).
                if (userSession != null && lastAccount == account) settingsViewModel.accountState.value = Event(account)
            }
        }

        appViewModel.themeConfig.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(3, checkUserEnabled)))
        configViewModel.labels.observe(viewLifecycleOwner, LiveDataObserver(1, DispatchLambda(4, this)))
        // A connection that comes up checks the user.
        accountViewModel.statusText.observe(viewLifecycleOwner) {
            if (it == "CONNECTED") configViewModel.connectionStatus.value = Event(it)
        }
        configViewModel.connectionStatus.observe(viewLifecycleOwner) {
            if (checkUserEnabled.element) progressDialog?.show()
        }

        accountViewModel.bytesIn.observe(viewLifecycleOwner) {
            if (awaitingCheck) {
                awaitingCheck = false
                progressDialog?.show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        progressDialog?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?, savedInstanceState: android.os.Bundle?
    ): View? {
        binding = androidx.databinding.DataBindingUtil.inflate(inflater, R.layout.dialog, group, false) as BaseDialogBinding?
        return binding?.root
    }

    /** `APP_CHECKUSER_DIALOG_ENABLED`, kept up to date from the theme (DispatchLambda id 3). */
    val checkUserEnabled = Ref.BooleanRef()

    /** The shown host, under the name the title update reads. */
    val dialog: DialogHost? get() = progressDialog

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
