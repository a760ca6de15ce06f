package m1

import android.text.Spanned
import android.widget.TextView

/** Sets a bound text, leaving the view alone when the text is unchanged (so typing keeps its cursor). */
object TextViewAdapters {

    @JvmStatic
    fun setText(view: TextView, text: CharSequence?) {
        val old = view.text
        if (text === old || (text == null && old.isEmpty())) return
        if (text is Spanned) {
            if (text == old) return
        } else if (text != null && text.toString() == old.toString()) {
            return
        }
        view.text = text
    }

    @JvmStatic
    fun setHtmlText(view: TextView, text: CharSequence?) = setText(view, text)
}
