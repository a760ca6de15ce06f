package app.text

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Label and log texts are HTML. */
object HtmlUtils {

    @JvmStatic
    fun fromHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun toSpanned(html: String): CharSequence = fromHtml(html)

    /** The bindings' form, the value in third place. */
    @JvmStatic
    fun fromHtml(name: String, checked: String?, value: String?, expression: String): Spanned = fromHtml(value)
}
