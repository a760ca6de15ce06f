package tunnel

/**
 * One connection's settings. Each mode adds what its first hop needs: a [payload] sent first, a
 * proxy to go through ([proxyHost], [proxyPort]) and TLS with an [sni] and [tlsVersion].
 */
sealed class ProxyConfig {
    abstract val name: String
    abstract val host: String
    abstract val port: Int
    abstract val username: String
    abstract val password: String
    abstract val dns1: String
    abstract val dns2: String
    abstract val udpPorts: Set<Int>
    open val payload: String = ""
    open val proxyHost: String? = null
    open val proxyPort: Int = 0
    open val sni: String? = null
    open val tlsVersion: String? = null
}

/** SSH_DIRECT: SSH straight to the server, after the payload if there is one. */
data class SshConfig(
    override val name: String,
    override val host: String,
    override val port: Int,
    override val username: String,
    override val password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpPorts: Set<Int>,
    override val payload: String,
) : ProxyConfig()

/** SSH_PROXY: SSH through an HTTP proxy that the payload asks for the server. */
data class SshProxyConfig(
    override val name: String,
    override val host: String,
    override val port: Int,
    override val username: String,
    override val password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpPorts: Set<Int>,
    override val payload: String,
    override val proxyHost: String,
    override val proxyPort: Int,
) : ProxyConfig()

/** SSL_DIRECT: SSH inside TLS to the server. */
data class SslConfig(
    override val name: String,
    override val host: String,
    override val port: Int,
    override val username: String,
    override val password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpPorts: Set<Int>,
    override val sni: String,
    override val tlsVersion: String,
) : ProxyConfig()

/** SSL_PROXY: through the HTTP proxy with the payload, then TLS, then SSH. */
data class SslProxyConfig(
    override val name: String,
    override val host: String,
    override val port: Int,
    override val username: String,
    override val password: String,
    override val dns1: String,
    override val dns2: String,
    override val udpPorts: Set<Int>,
    override val sni: String,
    override val tlsVersion: String,
    override val proxyHost: String,
    override val proxyPort: Int,
    override val payload: String,
) : ProxyConfig()
