/*
 * STAND-IN for the packet bridge between the VPN interface and the tunnel (a tun2socks engine).
 * On a device that engine reads the IP packets of the interface that VpnService.Builder
 * establishes and carries each TCP flow, and UDP through the server's udpgw ports, over the
 * tunnel's local SOCKS port. No TUN device exists here, so this stand-in only holds the interface
 * it is given (none where establish() gives none) with the SOCKS port and UDP ports, and closes
 * the interface when the session ends. Connections reach the tunnel through the SOCKS port itself.
 */
package tun

import android.os.ParcelFileDescriptor

class TunBridge(
    private val tun: ParcelFileDescriptor?,
    val socksPort: Int,
    val udpPorts: Set<Int>,
) : AutoCloseable {
    override fun close() {
        tun?.close()
    }
}
