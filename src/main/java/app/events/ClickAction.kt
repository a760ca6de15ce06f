package app.events

import android.view.View
import androidx.fragment.app.Fragment
import app.dialogs.ConfigDialogImport
import app.dialogs.DialogUpdateConfigConfirmation
import app.ui.AppDialog

/** A dialog's confirm button: [kind] 2 imports the clipboard config, 3 applies the config update. */
class ClickAction(private val fragment: Fragment, private val kind: Int, private val dialog: AppDialog) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            2 -> (fragment as ConfigDialogImport).importConfig()
            3 -> DialogUpdateConfigConfirmation.applyUpdate(fragment as DialogUpdateConfigConfirmation)
        }
        dialog.dismiss()
    }
}
