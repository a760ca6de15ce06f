package events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.velrifen.service.VpnServiceManager

/**
 * The VPN service's "DT_ACTION_SERVICE" commands: key 1 (a screen registers) broadcasts the state,
 * key 14 connects again, key 11 stops.
 */
class StateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getIntExtra("key", -1)) {
            1 -> VpnServiceManager.updateState(VpnServiceManager.state)
            14 -> VpnServiceManager.connect()
            11 -> VpnServiceManager.serviceRef?.get()?.stop()
        }
    }
}
