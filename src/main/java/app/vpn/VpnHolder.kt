package app.vpn

import android.net.VpnService
import com.velrifen.service.VpnServiceManager

/** The running VPN service; reading it while none runs throws. */
class VpnHolder {
    val service: VpnService get() = VpnServiceManager.serviceRef!!.get()!!
}
