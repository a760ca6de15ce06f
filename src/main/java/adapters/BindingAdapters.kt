/*
 * Static setters the binding classes call to put tints, backgrounds, borders, corner radii, Glide
 * images and listeners onto views.
 */
package adapters

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat
import com.bumptech.glide.Glide
import d.IdListener

/**
 * The bindings' view setters. Colour, border and corner radius of a plain view all go to one shared
 * rounded background, so they can be applied in any order; radii are in dp.
 */
object BindingAdapters {

    @JvmStatic
    fun setIconTint(view: ImageView, color: Int) = ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))

    @JvmStatic
    fun tintImage(view: ImageView, color: Int) = setIconTint(view, color)

    @JvmStatic
    fun setTint(view: ImageView, color: Int) = setIconTint(view, color)

    /**
     * setBackgroundTint is the same as this one. Unlike setBackgroundColor, which replaces the
     * whole background, this colours the shared drawable and keeps its border and radius.
     */
    @JvmStatic
    fun setButtonTint(view: View, color: Int) = background(view).setColor(color)

    @JvmStatic
    fun setBackgroundTint(view: View, color: Int) = setButtonTint(view, color)

    /**
     * The stroke width is the display density truncated to an int, with a minimum of 1 px. Density
     * 2.75 gives a 2 px border, and density 0.75 gives 1 px.
     */
    @JvmStatic
    fun setBorderColor(view: View, color: Int) =
        background(view).setStroke(view.resources.displayMetrics.density.toInt().coerceAtLeast(1), color)

    @JvmStatic
    fun setCornerRadius(view: View, radius: Float) {
        // A radius of 8 dp on a density-3.0 screen gives 24 px. A CardView takes it as its own
        // radius; any other view gets it on the shared background.
        val px = radius * view.resources.displayMetrics.density
        if (view is CardView) view.radius = px else background(view).cornerRadius = px
    }

    @JvmStatic
    fun setBackgroundColor(view: View, color: Int) = view.setBackgroundColor(color)

    /** Loads the image at [url] (none for an empty one). */
    @JvmStatic
    fun setImageUrl(view: ImageView, url: String?) {
        // Clearing first cancels any earlier Glide request, so a load that finishes late can't put
        // an old image back.
        if (url.isNullOrBlank()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
        } else {
            Glide.with(view).load(url).into(view)
        }
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?) = setImageUrl(view, url)

    @JvmStatic
    fun setOnClick(view: View, listener: View.OnClickListener?) = view.setOnClickListener(listener)

    @JvmStatic
    fun setClickListener(view: View, listener: View.OnClickListener?) = view.setOnClickListener(listener)

    @JvmStatic
    fun setTextListener(view: EditText, listener: IdListener) = view.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        // The listener sees only the finished text, and null text arrives as an empty string. Each
        // call adds another watcher, so binding the same field twice calls the listener twice.
        override fun afterTextChanged(s: Editable?) = listener.onTextChanged(s?.toString() ?: "")
    })

    /**
     * A view whose background is already a GradientDrawable keeps it. Any other background, such
     * as a plain colour or an image, is replaced by a new, empty one.
     */
    private fun background(view: View): GradientDrawable =
        view.background as? GradientDrawable ?: GradientDrawable().also { view.background = it }
}
