package connection

import app.dispatch.DispatchLambda
import app.payload.PayloadRotation
import app.tunnel.ServiceHolder
import kotlin.jvm.internal.Ref
import callback.CallbackHolder
import com.velrifen.service.DtVpnService
import org.apache.sshd.client.SshClient
import org.apache.sshd.client.auth.password.UserAuthPasswordFactory
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier
import org.apache.sshd.client.session.ClientSession
import org.apache.sshd.client.session.ClientSession.ClientSessionEvent
import org.apache.sshd.common.util.net.SshdSocketAddress
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.cert.X509Certificate
import java.util.EnumSet
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread
import tun.TunBridge
import tunnel.ProxyConfig

/**
 * The tunnel engine. A session opens the config's first hop (a socket kept out of the VPN, then
 * the payload with the reply to it read past, then TLS with the SNI, as the mode asks), runs SSH
 * over it with the username and password, opens a local SOCKS port on 127.0.0.1 whose
 * connections go out through the SSH server, and sets up the VPN interface whose packets the
 * bridge hands to that port.
 */
class ConnectionManager(
    private val service: DtVpnService,
    private val callbackHolder: CallbackHolder,
    var config: ProxyConfig,
) {
    var stateHandler: (String) -> Unit = {}
    var reconnectHandler: () -> Unit = {}

    /** Keeps a socket out of the VPN, so the tunnel's own traffic doesn't loop back into it. */
    var protect: (Socket) -> Any? = DispatchLambda(11, ServiceHolder())

    /** The session opened last. */
    @Volatile
    var tunnel: Tunnel? = null
        private set

    class AuthFailedException(cause: Throwable?) : IOException("usuário ou senha inválidos", cause)

    /** Opens a session into [tunnel]; throws when a step fails. */
    fun open(tunnel: Tunnel) {
        this.tunnel = tunnel
        val config = config
        val stream = tunnel.add(firstHop(config))
        // The SSH client connects to a loopback port that carries its bytes over the first hop.
        val relay = tunnel.add(ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        thread(isDaemon = true) {
            try {
                val local = tunnel.add(relay.accept())
                val (fromLocal, toStream) = local.getInputStream() to stream.getOutputStream()
                thread(isDaemon = true) { pump(fromLocal, toStream) }
                pump(stream.getInputStream(), local.getOutputStream())
            } catch (_: IOException) {
            } finally {
                tunnel.close()
            }
        }
        val client = tunnel.add(SshClient.setUpDefaultClient().apply {
            // A config names no host key to check the server against.
            serverKeyVerifier = AcceptAllServerKeyVerifier.INSTANCE
            userAuthFactories = listOf(UserAuthPasswordFactory.INSTANCE)
            start()
        })
        val session = tunnel.add(
            client.connect(config.username, relay.inetAddress.hostAddress, relay.localPort)
                .verify(TIMEOUT).session
        )
        session.addPasswordIdentity(config.password)
        val auth = session.auth()
        if (!auth.await(TIMEOUT) || !auth.isSuccess) throw AuthFailedException(auth.exception)
        tunnel.session = session
        tunnel.socksPort =
            session.startDynamicPortForwarding(SshdSocketAddress(relay.inetAddress.hostAddress, 0)).port
        val tun = service.Builder()
            .setSession(config.name)
            .addAddress(InetAddress.getByName(VPN_ADDRESS), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName(config.dns1))
            .addDnsServer(InetAddress.getByName(config.dns2))
            .establish()
        tunnel.add(TunBridge(tun, tunnel.socksPort, config.udpPorts))
    }

    /** Closes the session opened last. */
    fun close() {
        tunnel?.close()
    }

    private fun firstHop(config: ProxyConfig): Socket {
        val socket = Socket()
        if (protect(socket) == false) throw IOException("protect failed")
        val proxyHost = config.proxyHost
        val address = if (proxyHost != null) {
            InetSocketAddress(proxyHost, config.proxyPort)
        } else {
            InetSocketAddress(config.host, config.port)
        }
        socket.connect(address, TIMEOUT.toInt())
        // Each rotation token takes its next alternative on every connection.
        val payload = PayloadRotation.TOKEN.replace(config.payload, DispatchLambda(10, Ref.IntRef()) as (MatchResult) -> CharSequence)
        if (payload.isNotEmpty()) {
            socket.getOutputStream().write(payload.toByteArray())
            // A proxy that never answers fails the session after TIMEOUT; the tunnel reads unbounded.
            socket.soTimeout = TIMEOUT.toInt()
            skipHead(socket.getInputStream())
            socket.soTimeout = 0
        }
        val sni = config.sni ?: return socket
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(TrustAll), null) }
        return (context.socketFactory.createSocket(socket, sni, config.port, true) as SSLSocket).apply {
            sslParameters = sslParameters.apply {
                serverNames = listOf(SNIHostName(sni))
                protocols = arrayOf(config.tlsVersion)
            }
            startHandshake()
        }
    }

    /** Reads past the HTTP reply head that answers the payload, up to its blank line. */
    private fun skipHead(input: InputStream) {
        var matched = 0
        while (matched < 4) {
            val b = input.read()
            if (b == -1) throw IOException("no reply to the payload")
            matched = if (b == "\r\n\r\n"[matched].code) matched + 1 else if (b == '\r'.code) 1 else 0
        }
    }

    private fun pump(from: InputStream, to: OutputStream) {
        try {
            from.copyTo(to)
        } catch (_: IOException) {
        }
    }

    /**
     * Takes any server certificate: a config names no certificate or authority to check it
     * against, and its SNI is often another name than the server's own.
     */
    private object TrustAll : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
    }

    private companion object {
        const val TIMEOUT = 15_000L
        const val VPN_ADDRESS = "10.8.0.2"
    }
}

/** One session's parts, closed together, newest first; a part added after [close] closes at once. */
class Tunnel : AutoCloseable {
    private val parts = ArrayDeque<AutoCloseable>()
    private var closed = false

    @Volatile
    var session: ClientSession? = null

    /** The local SOCKS port whose connections go out through the SSH server. */
    @Volatile
    var socksPort = 0

    @Synchronized
    fun <T : AutoCloseable> add(part: T): T {
        if (closed) {
            part.close()
            throw InterruptedIOException("session closed")
        }
        parts.addFirst(part)
        return part
    }

    /** Waits until the SSH session ends. */
    fun awaitClosed() {
        session?.waitFor(EnumSet.of(ClientSessionEvent.CLOSED), 0L)
    }

    override fun close() {
        val all = synchronized(this) {
            closed = true
            parts.toList().also { parts.clear() }
        }
        all.forEach { runCatching { it.close() } }
    }
}
