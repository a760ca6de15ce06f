package app.config

/**
 * One server config as the chooser lists it. Its [mode] says how it connects and so which
 * credentials it asks for: the V2Ray modes a UUID, the SSH and SSL modes username and password.
 */
class ConfigItem(
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val description: String?,
    @JvmField val iconUrl: String?,
    @JvmField val mode: String,
    @JvmField val order: Int = 0,
    /** The data's whole entry: server, proxy, sni, tls_version, dns_server, udp_ports, payload. */
    @JvmField val settings: com.google.gson.JsonObject? = null,
) {
    fun getConnectionMode() = mode

    /** The chooser row's subtitle, the connection mode (not [name], the row's title). */
    fun getName() = mode

    fun mode() = mode

    fun usesUuid() = mode.startsWith("V2RAY")

    fun usesUsername() = !usesUuid()

    fun usesPassword() = !usesUuid()

    /** What starts this config's connection: the VPN engine. */
    fun handler() = this

    /** Starts the VPN with the connection [json] this config's entry gave. */
    fun submit(context: android.content.Context, json: String) = com.velrifen.service.VpnServiceManager.startSsh(context, json)

    companion object {
        /** An entry of the app data's configs. */
        @JvmStatic
        fun fromJson(o: com.google.gson.JsonObject) = ConfigItem(o["id"].asInt, o["name"].asString,
            o["description"]?.asString, o["icon"]?.asString, o["mode"].asString, o["order"]?.asInt ?: 0, o)
    }
}
