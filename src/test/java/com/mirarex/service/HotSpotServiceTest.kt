/*
 * Runs HotSpotService under Robolectric as a local HTTP proxy on a free port, with a JDK
 * HttpServer as the target site. Tests start the service with the start action and the port extra,
 * then poll until the port accepts connections. They then send a plain proxied GET, a CONNECT
 * tunnel and a malformed request over real sockets. Along the way they check the foreground
 * notification and its stop action. The proxy thread is interrupted after each test so no proxy
 * keeps running into the next one.
 */
package com.mirarex.service

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import java.net.ConnectException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Proxy
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HotSpotServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Binding port 0 and closing again yields a port that was free a moment ago.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private lateinit var web: HttpServer
    /**
     * The controller is built once with the start action and port; create and startCommand are
     * called per test.
     */
    private val controller = Robolectric.buildService(
        HotSpotService::class.java,
        Intent(context, HotSpotService::class.java)
            .setAction("HOTSPOT_START_SERVICE")
            .putExtra("PROXY_SERVER_PORT_KEY", port)
    )

    @Before
    fun startWebServer() {
        // Port 0 lets the system choose; tests read the port back from web.address.
        web = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The body echoes the request URI, so a test can see exactly which path and query reached
        // the server.
        web.createContext("/page") { exchange ->
            val body = "hello ${exchange.requestURI}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        web.start()
    }

    @After
    fun stop() {
        // proxyThread is nullable, and nothing is interrupted when no thread is set.
        controller.get().proxyThread?.interrupt()
        web.stop(0)
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, until the port accepts (open) or refuses
     * (closed) a connection; a refused connect counts as closed.
     */
    private fun awaitPort(open: Boolean) {
        repeat(100) {
            val isOpen = try {
                Socket("127.0.0.1", port).close(); true
            } catch (e: ConnectException) {
                false
            }
            if (isOpen == open) return
            Thread.sleep(50)
        }
        throw AssertionError("proxy port never became ${if (open) "open" else "closed"}")
    }

    /**
     * Reads one byte at a time up to the blank line that ends the head, so no body byte is
     * consumed; each byte becomes one char, which suits ASCII heads.
     */
    private fun Socket.readHead(): String {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(getInputStream().read().toChar())
        return head.toString()
    }

    @Test
    fun sharesTheConnectionThroughTheProxyUntilStopped() {
        val service = controller.create().startCommand(0, 1).get()
        awaitPort(open = true)
        val webPort = web.address.port

        // A plain GET with an absolute URI.
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", port))
        // The expected echo shows the target received just the path and query.
        val page = URL("http://127.0.0.1:$webPort/page?q=1").openConnection(proxy).getInputStream()
            .use { it.readBytes().decodeToString() }
        assertEquals("hello /page?q=1", page)

        // A CONNECT tunnel, then a request through it.
        Socket("127.0.0.1", port).use { socket ->
            socket.getOutputStream().write("CONNECT 127.0.0.1:$webPort HTTP/1.1\r\n\r\n".toByteArray())
            // The proxy answers CONNECT with a 200 head before the tunnel carries any bytes.
            assertTrue(socket.readHead().startsWith("HTTP/1.1 200"))
            socket.getOutputStream()
                .write("GET /page HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n".toByteArray())
            val reply = socket.getInputStream().readBytes().decodeToString()
            // The reply is passed as the message so that a failure shows what came back.
            assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.endsWith("hello /page"))
        }

        // The ongoing notification lists this device's addresses with the port.
        val notification = shadowOf(service).lastForegroundNotification
        val manager = context.getSystemService(NotificationManager::class.java)
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        // One line per interface that has a non-loopback IPv4 address, taking its first such
        // address, in the form HOST: address PORT: port.
        val expected = NetworkInterface.getNetworkInterfaces().toList().mapNotNull { iface ->
            iface.inetAddresses.toList()
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
        }.joinToString("\n") { "HOST: $it PORT: $port" }
        assertEquals(expected, notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        assertTrue(HotSpotService.isRunning)

        // The notification's stop action closes the port.
        val stop = Intent(context, HotSpotService::class.java).setAction("HOTSPOT_STOP_SERVICE")
        // The notification's first action must carry the stop action.
        assertEquals(stop.action, shadowOf(notification.actions[0].actionIntent).savedIntent.action)
        // The stop intent is delivered to the same service instance with a new start id.
        controller.withIntent(stop).startCommand(0, 2)
        awaitPort(open = false)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun answersABadRequestLineWithAnError() {
        controller.create().startCommand(0, 1)
        awaitPort(open = true)
        Socket("127.0.0.1", port).use { socket ->
            socket.getOutputStream().write("nonsense\r\n\r\n".toByteArray())
            // A request line that cannot be parsed is answered with a 400 head.
            assertTrue(socket.readHead().startsWith("HTTP/1.1 400"))
        }
    }
}
