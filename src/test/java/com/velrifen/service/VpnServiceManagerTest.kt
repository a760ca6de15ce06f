/*
 * Runs the VPN service under Robolectric against real local servers: an SSH server that accepts
 * only user/secret and forwards anything, a web server that answers /page with "hello", a TLS
 * front relaying to the SSH server, and a proxy thread. Each test builds a profile JSON, hands it
 * to VpnServiceManager.startSsh, starts DtVpnService the way the system would, and polls both
 * VpnServiceManager.state and the text of notification 1663 until they agree. Traffic is checked
 * by fetching /page through the tunnel's SOCKS port. stopAll stops any live service before tearing
 * the servers down.
 */
package com.velrifen.service

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import app.logs.LogStore
import com.andromedavpn.pro.R
import com.sun.net.httpserver.HttpServer
import events.StateMap
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.URL
import org.apache.sshd.server.SshServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import proxy.ProxyThread
import testing.startSshServer
import tlsfront.TlsFront

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class VpnServiceManagerTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(NotificationManager::class.java)
    private lateinit var ssh: SshServer
    private lateinit var web: HttpServer
    private lateinit var front: TlsFront
    /**
     * Binding port 0 and closing the socket yields a port that was free at that moment;
     * ProxyThread is then built on it.
     */
    private val proxyPort = ServerSocket(0).use { it.localPort }
    private val proxy = ProxyThread(proxyPort)

    @Before
    fun startServers() {
        ssh = startSshServer { user, password, _ -> user == "user" && password == "secret" }
        // Binds an ephemeral port, so tests read the port back from web.address. The handler sends
        // a body length of 5 bytes for "hello".
        web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/page") { exchange ->
                val body = "hello".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // Relays to the SSH server and accepts only clients naming front.example, the same SNI the
        // profile JSON sends.
        front = TlsFront("front.example", ssh.port)
        proxy.start()
    }

    @After
    fun stopAll() {
        // Stopping the service first closes its tunnel while the servers are still up.
        VpnServiceManager.serviceRef?.get()?.stop()
        proxy.interrupt()
        front.close()
        web.stop(0)
        ssh.stop(true)
    }

    private fun json(mode: String, password: String = "secret"): String {
        // The SSL modes dial the TLS front and the SSH modes dial the SSH server. Only SSH_DIRECT
        // gets an empty payload. The other modes send a CONNECT to that same target, written with
        // escaped CR LF so that the JSON parser yields real line breaks.
        val ssl = mode.startsWith("SSL")
        val port = if (ssl) front.port else ssh.port
        val payload = if (mode == "SSH_DIRECT") "" else "CONNECT 127.0.0.1:$port HTTP/1.1\\r\\n\\r\\n"
        // A proxy block is always present, even in the direct modes. The anUnknownModeThrows test
        // swaps only the mode string.
        return """{"name": "Test $mode", "mode": "$mode",
            "server": {"host": "127.0.0.1", "port": $port},
            "auth": {"username": "user", "password": "$password"},
            "dns_server": {"dns1": "10.8.0.53", "dns2": "10.8.0.54"}, "udp_ports": [7300],
            "payload": "$payload", "sni": "front.example", "tls_version": "TLSv1.2",
            "proxy": {"host": "127.0.0.1", "port": $proxyPort}}"""
    }

    /** Starts the service the way the system does for startSsh's intent. */
    private fun connect(mode: String, password: String = "secret"): DtVpnService {
        VpnServiceManager.startSsh(context, json(mode, password))
        // In Robolectric, startSsh only queues its intent. The service is then built with that
        // intent and run through onCreate and onStartCommand.
        val intent = shadowOf(context).nextStartedService
        return Robolectric.buildService(DtVpnService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun shownText() =
        shadowOf(notifications).getNotification(1663)?.extras?.getCharSequence("android.text")?.toString()

    /** Waits until the state is [state] and the notification shows it. */
    private fun awaitState(state: String) {
        // Up to 400 rounds of 50 ms, about 20 seconds. Each round drains the main looper so that
        // queued notification updates are posted before the check.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (VpnServiceManager.state == state && shownText() == StateMap().get(state)) return
            Thread.sleep(50)
        }
        throw AssertionError("state stayed ${VpnServiceManager.state} (${shownText()}), not $state")
    }

    /**
     * Up to 200 rounds of 50 ms, about 10 seconds, without draining the looper. It only suits
     * conditions that change on other threads.
     */
    private fun await(condition: () -> Boolean) {
        repeat(200) { if (condition()) return; Thread.sleep(50) }
        throw AssertionError("condition never met")
    }

    private fun fetchThroughTunnel(): String {
        // The request to the web server goes through the tunnel's local SOCKS port, so "hello"
        // arrives only if the SSH session forwards it.
        val socks = Proxy(Proxy.Type.SOCKS,
            InetSocketAddress("127.0.0.1", VpnServiceManager.connectionManager!!.tunnel!!.socksPort))
        return URL("http://127.0.0.1:${web.address.port}/page").openConnection(socks)
            .getInputStream().use { it.readBytes().decodeToString() }
    }

    @Test
    fun connectsInEveryModeAndCarriesTrafficThroughTheSshServer() {
        // All four modes reuse the same servers. Each service is stopped before the next mode
        // starts.
        for (mode in listOf("SSH_DIRECT", "SSH_PROXY", "SSL_DIRECT", "SSL_PROXY")) {
            val service = connect(mode)
            awaitState("CONNECTED")
            val notification = shadowOf(notifications).getNotification(1663)
            assertEquals("Test $mode", notification.extras.getCharSequence("android.title").toString())
            assertEquals("Conectado", shownText())
            assertEquals(R.drawable.ic_rocket_on, notification.smallIcon.resId)
            assertEquals(mode, "hello", fetchThroughTunnel())
            service.stop()
        }
    }

    @Test
    fun aWrongPasswordEndsInTheFailureStateWithALogLine() {
        connect("SSH_DIRECT", password = "wrong")
        awaitState("AUTH_FAILED")
        assertEquals(SESSION_MONITOR.AUTH_FAILED.text, LogStore.records.last().messageKey)
        assertEquals("Falha na autenticação", shownText())
    }

    @Test
    fun anUnreachableServerOrASilentProxyEndsInTheFailureState() {
        val closedPort = ServerSocket(0).use { it.localPort }
        // Swaps in a port that was just released, so nothing listens there. In SSH_DIRECT the
        // payload is empty, so only the server port changes.
        VpnServiceManager.startSsh(context, json("SSH_DIRECT").replace("${ssh.port}", "$closedPort"))
        // No queued intent is passed to the service here, unlike in connect.
        Robolectric.buildService(DtVpnService::class.java).create().startCommand(0, 1)
        awaitState("CONNECTION_FAILED")
        assertEquals(SESSION_MONITOR.CONNECTION_FAILED.text, LogStore.records.last().messageKey)

        // A proxy that takes the connection and never answers the payload.
        ServerSocket(0).use { silent ->
            VpnServiceManager.startSsh(context, json("SSH_PROXY").replace("$proxyPort", "${silent.localPort}"))
            Robolectric.buildService(DtVpnService::class.java).create().startCommand(0, 1)
            awaitState("CONNECTING")
            awaitState("CONNECTION_FAILED")
        }
    }

    @Test
    fun theNotificationActionsReconnectAndStop() {
        val service = connect("SSH_DIRECT")
        awaitState("CONNECTED")
        // Keeps the first session so the test can show that reconnecting replaces and closes it.
        val first = VpnServiceManager.connectionManager!!.tunnel!!.session!!
        val actions = shadowOf(notifications).getNotification(1663).actions

        actions[0].actionIntent.send()
        awaitState("CONNECTED")
        assertNotSame(first, VpnServiceManager.connectionManager!!.tunnel!!.session)
        assertTrue(first.isClosed)
        assertEquals("hello", fetchThroughTunnel())
        // The SSH server drops the old session only after a while, so the test polls until one
        // session remains.
        await { ssh.activeSessions.size == 1 }

        actions[1].actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("DISCONNECTED", VpnServiceManager.state)
        await { ssh.activeSessions.isEmpty() }
        // Sent after the service has stopped. No notification may be posted again.
        VpnServiceManager.updateNotificationState() // a state that comes after the service is gone
        assertEquals(0, shadowOf(notifications).size())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun anUnknownModeThrowsAndKeepsThePreviousConfig() {
        VpnServiceManager.startSsh(context, json("SSH_DIRECT"))
        // A failed startSsh must leave this same config object in place.
        val previous = VpnServiceManager.config
        assertThrows(IllegalArgumentException::class.java) {
            VpnServiceManager.startSsh(context, json("SOCKS"))
        }
        assertSame(previous, VpnServiceManager.config)
    }
}
