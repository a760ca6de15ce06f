package ui

import android.graphics.Color

/**
 * Theme colours: `#RRGGBB`, or `#RRGGBBAA` with the alpha last (as the theme data writes it).
 * A null or malformed colour gives 0 (transparent); it never throws, as bindings run before data.
 */
object ColorParser {

    @JvmStatic
    fun parseColor(value: String?): Int = parseOrNull(value) ?: 0

    @JvmStatic
    fun parseColorOrDefault(value: String?, fallback: String): Int = parseOrNull(value) ?: parseColor(fallback)

    @JvmStatic
    fun parseColorOr(value: String?, fallback: String) = parseColorOrDefault(value, fallback)

    @JvmStatic
    fun parse(value: String?) = parseColor(value)

    @JvmStatic
    fun parseOrDefault(value: String?, fallback: String) = parseColorOrDefault(value, fallback)

    private fun parseOrNull(value: String?): Int? {
        val hex = value?.trim()?.removePrefix("#") ?: return null
        if (hex.any { Character.digit(it, 16) < 0 }) return null
        return when (hex.length) {
            6 -> Color.rgb(hex.substring(0, 2).toInt(16), hex.substring(2, 4).toInt(16), hex.substring(4, 6).toInt(16))
            8 -> Color.argb(hex.substring(6, 8).toInt(16), hex.substring(0, 2).toInt(16),
                hex.substring(2, 4).toInt(16), hex.substring(4, 6).toInt(16))
            else -> null
        }
    }
}
