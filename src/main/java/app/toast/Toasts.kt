/*
 * Creates, but does not show, a short-duration toast of the given text.
 */
package app.toast

import android.content.Context
import android.widget.Toast

/** Plain short toasts. */
object Toasts {
    fun make(context: Context, text: CharSequence): Toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
