package app.config

/**
 * The app's theme and flags by key (`APP_*`). Every lookup gives a [ThemeValue], whose value is
 * null for a missing key; the typed lookups coerce it to what their callers cast it to.
 */
class ThemeConfig(private val values: Map<String, Any?>) {

    fun get(key: String) = ThemeValue(values[key])

    fun text(key: String) = getString(key)

    fun getValue(key: String) = getString(key)

    fun getString(key: String) = ThemeValue(values[key]?.toString())

    fun getColor(key: String) = getString(key)

    fun getInt(key: String) = ThemeValue(
        when (val v = values[key]) {
            is Number -> v.toInt()
            is String -> v.trim().toDoubleOrNull()?.toInt()
            else -> null
        }
    )

    fun getNumber(key: String) = getInt(key)

    fun getBooleanValue(key: String) = ThemeValue(
        when (val v = values[key]) {
            is Boolean -> v
            is String -> v.trim().toBooleanStrictOrNull()
            else -> null
        }
    )

    fun getFlag(key: String) = getBooleanValue(key)

    fun bool(key: String) = getBooleanValue(key)

    fun string(key: String) = getString(key)
}

class ThemeValue(@JvmField val value: Any?)
