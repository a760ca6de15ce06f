/*
 * Gives the app's white colour resource as a colour int for a context.
 */
package helpers

import android.content.Context
import androidx.core.content.ContextCompat
import com.andromedavpn.pro.R

object ResourceColors {

    @JvmStatic
    fun getWhite(context: Context) = ContextCompat.getColor(context, R.color.white)
}
