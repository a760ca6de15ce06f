package app.update

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.databinding.UpdateDialogBinding

/**
 * Drives the app-update dialog: the alert pane (update text, Update and Install buttons) and the
 * progress pane. The Update button fires [onPrimaryClick], Install [onSecondaryClick], a tap on
 * the progress pane [onTertiaryClick].
 */
class DialogHelper(val activity: FragmentActivity) {

    var onPrimaryClick: (() -> Unit)? = null
    var onSecondaryClick: (() -> Unit)? = null
    var onTertiaryClick: (() -> Unit)? = null
    var onDismissed: (() -> Unit)? = null

    var binding: UpdateDialogBinding? = null
        set(value) {
            field = value
            value?.updateButton?.setOnClickListener { onPrimaryClick?.invoke() }
            value?.installButton?.setOnClickListener { onSecondaryClick?.invoke() }
            value?.contentProgress?.setOnClickListener { onTertiaryClick?.invoke() }
        }

    fun showMessage(text: String?) {
        binding?.subtitleText?.text = text
    }

    fun showProgress() {
        binding?.contentAlert?.visibility = View.GONE
        binding?.contentProgress?.visibility = View.VISIBLE
    }

    fun showDefault(text: String?) {
        binding?.contentProgress?.visibility = View.GONE
        binding?.contentAlert?.visibility = View.VISIBLE
        showMessage(text)
    }
}
