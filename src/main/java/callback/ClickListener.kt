/*
 * Passes each view click to the handler with its fixed id.
 */
package callback

import android.view.View

class ClickListener(private val handler: ClickHandler, private val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) = handler.handleClick(id)
}
