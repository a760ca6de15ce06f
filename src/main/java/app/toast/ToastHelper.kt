/*
 * Builds toasts for the main screen. Plain ones come from Toasts; the icon toast is a short toast
 * whose custom view is a TextView in the given colours, with the icon on its left.
 */
package app.toast

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt

/** The main screen's toasts: plain ones, and ones with an icon in the given colours. */
object ToastHelper {
    fun showToast(context: Context, text: CharSequence): Toast = Toasts.make(context, text)

    /**
     * Setting a custom toast view is deprecated, and this suppression silences that warning.
     */
    @Suppress("DEPRECATION")
    fun showIconToast(
        context: Context,
        text: CharSequence,
        icon: Drawable?,
        @ColorInt background: Int,
        @ColorInt textColor: Int,
    ): Toast = Toast(context).apply {
        duration = Toast.LENGTH_SHORT
        view = TextView(context).apply {
            this.text = text
            setTextColor(textColor)
            setBackgroundColor(background)
            gravity = Gravity.CENTER_VERTICAL
            // Converts 12 dp to pixels, for example 36 px at density 3, for the padding on every
            // side and the gap between icon and text.
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            compoundDrawablePadding = padding
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        }
    }
}
