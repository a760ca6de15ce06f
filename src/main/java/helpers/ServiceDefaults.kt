package helpers

import com.velrifen.service.VpnServiceManager

/** The connection engine's default handlers: a new state shows in the notification; a drop connects again. */
object ServiceDefaults {
    @JvmField
    val STATE_HANDLER: (String) -> Unit = { state ->
        VpnServiceManager.updateState(state)
        if (VpnServiceManager.serviceRef?.get() != null) VpnServiceManager.updateNotificationState()
    }

    @JvmField
    val RECONNECT_HANDLER: () -> Unit = { VpnServiceManager.connect() }
}
