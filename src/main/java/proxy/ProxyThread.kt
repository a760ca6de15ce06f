/*
 * Each accepted client is read up to the end of its request head, then either answered with an
 * error status or connected to its target, after which bytes flow both ways on two threads until
 * one side ends. Every client and upstream socket sits in one shared set, so interrupt or the end
 * of the accept loop can close them all, which also ends relay threads blocked on reads.
 */
package proxy

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * HTTP proxy on [port] of every interface: `CONNECT host:port` tunnels and absolute-URI requests
 * (`GET http://host[:port]/path`), relayed both ways, each client on its own thread.
 * [interrupt] stops it: it closes the server socket and every open socket.
 */
class ProxyThread(private val port: Int) : Thread("ProxyThread-$port") {
    /**
     * Concurrent, since the accept thread, the client threads and the interrupting thread all add
     * and remove sockets.
     */
    private val sockets: MutableSet<Socket> = Collections.newSetFromMap(ConcurrentHashMap())

    /**
     * Volatile so a thread calling interrupt() sees the bound socket.
     */
    @Volatile
    private var server: ServerSocket? = null

    override fun run() {
        try {
            ServerSocket().use { serverSocket ->
                serverSocket.reuseAddress = true
                serverSocket.bind(InetSocketAddress(port))
                server = serverSocket
                // interrupt() sets this flag, but accept blocks; closing the server socket is what
                // ends the loop, with an IOException.
                while (!isInterrupted) {
                    val client = serverSocket.accept()
                    sockets += client
                    Thread { serve(client) }.start()
                }
            }
        } catch (_: IOException) {
            // Closed by interrupt(), or the port could not be bound.
        } finally {
            // Also runs after a bind failure, ending every client still relaying.
            closeSockets()
        }
    }

    override fun interrupt() {
        super.interrupt()
        try {
            server?.close()
        } catch (_: IOException) {
        }
        closeSockets()
    }

    private fun closeSockets() {
        sockets.forEach { it.closeQuietly() }
    }

    private fun serve(client: Socket) {
        var upstream: Socket? = null
        try {
            val input = BufferedInputStream(client.getInputStream())
            val lines = readHead(input)?.split("\r\n") ?: return
            // A request line such as "CONNECT example.com:443 HTTP/1.1" splits into method, target
            // and version; any other shape gets 400.
            val parts = lines[0].split(" ")
            if (parts.size != 3) return reply(client, "400 Bad Request")
            val (method, target, version) = parts
            if (method.equals("CONNECT", ignoreCase = true)) {
                // Splits at the last colon; a target without one keeps the whole string as host,
                // gets a null port and so a 400.
                val host = target.substringBeforeLast(':')
                val targetPort = target.substringAfterLast(':', "").toIntOrNull()
                if (host.isEmpty() || targetPort == null) return reply(client, "400 Bad Request")
                upstream = open(host, targetPort) ?: return reply(client, "502 Bad Gateway")
                // Answers with the client's own HTTP version; from here the client's bytes go to
                // the target unchanged.
                client.getOutputStream().write("$version 200 Connection established\r\n\r\n".toByteArray())
            } else {
                val uri = runCatching { URI(target) }.getOrNull()
                if (uri?.scheme?.equals("http", ignoreCase = true) != true || uri.host == null) {
                    return reply(client, "400 Bad Request")
                }
                // A URI with no port gives -1, which means port 80.
                upstream = open(uri.host, if (uri.port == -1) 80 else uri.port)
                    ?: return reply(client, "502 Bad Gateway")
                val path = uri.rawPath.ifEmpty { "/" } + (uri.rawQuery?.let { "?$it" } ?: "")
                // Proxy-* headers, such as Proxy-Authorization, are dropped; every other header
                // passes as it came.
                val headers = lines.drop(1).filterNot { it.startsWith("Proxy-", ignoreCase = true) }
                val head = (listOf("$method $path $version") + headers).joinToString("\r\n") + "\r\n\r\n"
                // ISO-8859-1 turns each char back into its single byte, matching how readHead
                // decoded it.
                upstream.getOutputStream().write(head.toByteArray(Charsets.ISO_8859_1))
            }
            val remote = upstream
            // When the client stops sending, shutdownOutput passes that end on to the target while
            // its reply can still arrive.
            Thread {
                relay(input, remote.getOutputStream())
                runCatching { remote.shutdownOutput() }
            }.start()
            // Copies the reply until the target closes; the finally block then closes both
            // sockets, which stops the other relay too.
            relay(remote.getInputStream(), client.getOutputStream())
        } catch (_: IOException) {
        } finally {
            upstream?.closeQuietly()
            client.closeQuietly()
        }
    }

    private fun open(host: String, port: Int): Socket? =
        try {
            // Registered so interrupt() can close it; a failed resolve or connect gives null,
            // which the caller turns into 502.
            Socket(host, port).also { sockets += it }
        } catch (_: IOException) {
            null
        }

    private fun reply(client: Socket, status: String) {
        client.getOutputStream()
            .write("HTTP/1.1 $status\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
    }

    /** The request head up to the blank line, without it; null when the stream ends first. */
    private fun readHead(input: InputStream): String? {
        val head = ByteArrayOutputStream()
        var matched = 0
        // matched counts how much of CR LF CR LF has been seen; a stray CR restarts it at 1, so
        // "\r\r\n\r\n" still ends the head.
        while (matched < 4) {
            val b = input.read()
            // A head over 64 KiB counts as a closed stream, so serve returns without any reply.
            if (b == -1 || head.size() > MAX_HEAD) return null
            head.write(b)
            matched = if (b == END[matched].code) matched + 1 else if (b == '\r'.code) 1 else 0
        }
        // Drops the four terminator bytes, leaving lines separated by CR LF.
        return head.toString(Charsets.ISO_8859_1.name()).dropLast(4)
    }

    private fun relay(from: InputStream, to: OutputStream) {
        try {
            from.copyTo(to)
            to.flush()
        } catch (_: IOException) {
        }
    }

    private fun Socket.closeQuietly() {
        // Removed first so the set holds only sockets still open.
        sockets -= this
        try {
            close()
        } catch (_: IOException) {
        }
    }

    private companion object {
        const val END = "\r\n\r\n"
        const val MAX_HEAD = 64 * 1024
    }
}
