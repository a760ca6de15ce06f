package app.tunnel

import com.velrifen.service.VpnServiceManager

/** The running VPN service, for the connection engine's socket protection. */
class ServiceHolder {
    val service: Any? get() = VpnServiceManager.serviceRef?.get()
}
