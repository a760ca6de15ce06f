package app.ui

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.dialogs.DialogVpnPermissionDenied
import app.status.AppCardModel
import app.status.ConfigListViewModel
import app.status.ConfigViewModel
import app.status.DeviceStatusViewModel
import app.status.ProfileModel
import com.quatanix.presenter.MainActivity

/**
 * The screens' view models by index, the activity's one instance of each: 0 and 5 theme, 1 labels,
 * 2 config selection (given the profile for the connection), 3 device state, 4 profile.
 */
class ViewModelInitializer(private val activity: FragmentActivity, private val index: Int) : () -> Any {
    override fun invoke(): Any = when (index) {
        1 -> ConfigListViewModel.from(activity)
        2 -> ConfigViewModel.from(activity).also { it.profile = ProfileModel.from(activity) }
        3 -> DeviceStatusViewModel.from(activity)
        4 -> ProfileModel.from(activity)
        else -> AppCardModel.from(activity)
    }
}

/**
 * Kind 0: the VPN consent screen's result; consent continues the connection, a refusal shows the
 * permission-denied dialog. Kind 1: the notification permission's result, which needs nothing more.
 */
class ActivityResultHandler<O>(private val activity: MainActivity, private val kind: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        if (kind != 0) return
        if ((result as ActivityResult).resultCode == Activity.RESULT_OK) activity.refreshConnectionState()
        else (activity.supportFragmentManager.findFragmentByTag("DtDialogVpnPermissionDenied") as DialogVpnPermissionDenied?)?.show()
    }
}

/** The selected config's card on the main screen, with whether it is connected. */
class RemoteViewsCard(val title: String) {
    var connected = false
}

/** Keeps [card] up to date with the connection. */
class ConfigObserver(private val card: RemoteViewsCard) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        card.connected = value == true
    }
}

/** The system's mobile network settings. */
class SettingsIntent : Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
