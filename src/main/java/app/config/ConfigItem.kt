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
) {
    fun getConnectionMode() = mode

    fun usesUuid() = mode.startsWith("V2RAY")

    fun usesUsername() = !usesUuid()

    fun usesPassword() = !usesUuid()
}
