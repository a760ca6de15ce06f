/*
 * STAND-IN for the TLS front of a server used in the SSL modes (a TLS terminator before its SSH
 * server). It listens on 127.0.0.1, answers TLS with a self-signed key that keytool generates for
 * [sni], takes only clients that name [sni], and relays each connection to the SSH server on
 * 127.0.0.1:[targetPort]. [close] stops it. It reads the SNI through the JDK's TLS provider
 * (Robolectric's Conscrypt reports none: tests that use it turn Conscrypt off).
 */
package tlsfront

import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.ExtendedSSLSession
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SNIHostName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

class TlsFront(private val sni: String, private val targetPort: Int) : AutoCloseable {
    private val server: SSLServerSocket
    val port: Int get() = server.localPort

    init {
        val store = File.createTempFile("tlsfront", ".p12").apply { delete(); deleteOnExit() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(
            keytool, "-genkeypair", "-keyalg", "RSA", "-alias", "front", "-dname", "CN=$sni",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", store.path,
            "-storepass", PASSWORD, "-keypass", PASSWORD,
        ).redirectErrorStream(true).start().waitFor()
        check(made == 0) { "keytool failed" }
        val keys = KeyStore.getInstance("PKCS12").apply {
            store.inputStream().use { load(it, PASSWORD.toCharArray()) }
        }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keys, PASSWORD.toCharArray()) }.keyManagers
        val context = SSLContext.getInstance("TLS").apply { init(managers, null, null) }
        server = context.serverSocketFactory
            .createServerSocket(0, 50, InetAddress.getLoopbackAddress()) as SSLServerSocket
        thread(isDaemon = true) {
            try {
                while (true) {
                    val client = server.accept() as SSLSocket
                    thread(isDaemon = true) { serve(client) }
                }
            } catch (_: IOException) {
            }
        }
    }

    private fun serve(client: SSLSocket) {
        client.use {
            try {
                client.startHandshake()
                val names = (client.session as ExtendedSSLSession).requestedServerNames
                if (names != listOf(SNIHostName(sni))) return
                Socket(InetAddress.getLoopbackAddress(), targetPort).use { ssh ->
                    thread(isDaemon = true) {
                        runCatching { client.inputStream.copyTo(ssh.getOutputStream()) }
                        runCatching { ssh.shutdownOutput() }
                    }
                    ssh.getInputStream().copyTo(client.outputStream)
                }
            } catch (_: IOException) {
            }
        }
    }

    override fun close() = server.close()

    private companion object {
        const val PASSWORD = "tlsfront"
    }
}
