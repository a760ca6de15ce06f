package com.velrifen.service

import android.content.Intent
import android.net.VpnService
import java.lang.ref.SoftReference

/** The VPN service: VpnServiceManager runs its session; [stop] ends it. */
class DtVpnService : VpnService() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VpnServiceManager.serviceRef = SoftReference(this)
        VpnServiceManager.connect()
        return START_NOT_STICKY
    }

    /** Closes the previous session's tunnel before a new one opens. */
    fun resetConnection() {
        VpnServiceManager.connectionManager?.close()
    }

    /** Ends the session: state DISCONNECTED, the notification gone and the service stopped. */
    fun stop() {
        VpnServiceManager.sessionJob?.cancel()
        resetConnection()
        VpnServiceManager.updateState("DISCONNECTED")
        VpnServiceManager.receiver?.let { unregisterReceiver(it) }
        VpnServiceManager.receiver = null
        VpnServiceManager.notificationBuilder = null
        VpnServiceManager.connectionManager = null
        VpnServiceManager.serviceRef = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onRevoke() = stop()

    override fun onDestroy() {
        if (VpnServiceManager.serviceRef?.get() === this) stop()
        super.onDestroy()
    }
}
