package app.service

import android.content.Context
import android.content.Intent

/** Commands to the VPN service's "DT_ACTION_SERVICE" receiver, told apart by their "key" extra. */
enum class ServiceMessage(val key: Int) {
    /** Asks the service to broadcast its state to the screen. */
    MSG_REGISTER_CLIENT(1),

    /** Stops the connection, as the notification's stop action does. */
    MSG_STATE_STOP(11);

    fun send(context: Context) {
        context.sendBroadcast(
            Intent("DT_ACTION_SERVICE").setPackage(context.packageName).putExtra("key", key)
        )
    }
}
