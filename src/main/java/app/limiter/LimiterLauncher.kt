package app.limiter

import android.content.Context
import android.content.Intent
import app.data.LimiterSettings
import app.service.ServiceMessage
import app.session.Session
import com.quatanix.presenter.MainActivity
import com.velrifen.service.VpnServiceManager
import kotlin.concurrent.thread

/**
 * Once a connection started here is up (waiting up to 30 s), asks the data server for the user's
 * connections; over the limit it stops the VPN and opens the main screen with the limiter message.
 * A failed question changes nothing.
 */
object LimiterLauncher {
    fun start(context: Context, settings: LimiterSettings) {
        val user = Session.userId ?: return
        val app = context.applicationContext
        thread(isDaemon = true) {
            repeat(60) { if (VpnServiceManager.state != "CONNECTED") Thread.sleep(500) }
            if (VpnServiceManager.state == "CONNECTED" && runCatching { settings.overLimit(user) }.getOrDefault(false)) {
                ServiceMessage.MSG_STATE_STOP.send(app)
                app.startActivity(Intent(app, MainActivity::class.java).setAction("MESSAGE_LIMITER_ERROR")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
    }
}
