package helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

/**
 * The notification channels of the two foreground services (the hotspot proxy and the VPN) and
 * their start.
 */
object NotificationHelper {
    const val HOTSPOT_CHANNEL_ID = "QUATANIX HOTSPOT CHANNEL"
    const val VPN_CHANNEL_ID = "QUATANIX_ID"

    /** Channels need no preparation before they are built; kept for the services' call order. */
    fun prepareChannel() {}

    @RequiresApi(26)
    fun createChannel() =
        NotificationChannel(HOTSPOT_CHANNEL_ID, "Hotspot", NotificationManager.IMPORTANCE_HIGH)

    @RequiresApi(26)
    fun createVpnChannel() =
        NotificationChannel(VPN_CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW)

    @RequiresApi(26)
    fun configure(channel: NotificationChannel) {
        channel.description = channel.name.toString()
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
    }

    @RequiresApi(26)
    fun applyDefaults(channel: NotificationChannel) {
        channel.setShowBadge(false)
        channel.setSound(null, null)
        channel.enableVibration(false)
    }

    fun startForegroundService(context: Context, intent: Intent) =
        ContextCompat.startForegroundService(context, intent)
}
