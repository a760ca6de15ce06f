package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.event.Event
import app.status.DeviceStatusViewModel

/**
 * The VPN service's "DT_ACTION_ACTIVITY" broadcasts (extra "state") into the screen's connection
 * state; an authentication failure also raises the failure dialog's event.
 */
class ActivityActionReceiver(private val model: DeviceStatusViewModel) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val state = intent.getStringExtra("state") ?: return
        model.setStatus(state)
        if (state == "AUTH_FAILED") model.bytesLive.value = Event(state)
        model.refreshLogs()
    }
}
