/*
 * Shows progress in the dialog host, loads the user account on the IO dispatcher if needed, then
 * publishes it and shows a formatted check message. The cached session on ConnectionDialog is
 * rebuilt only when there is none or the account string differs from lastAccount. Progress is
 * hidden at the end on both the success and the failure path.
 */
package app.dialogs

import android.view.View
import androidx.core.view.isVisible
import app.account.UserAccount
import app.event.Event
import app.labels.LabelMap
import app.text.HtmlUtils
import com.andromedavpn.pro.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the user account if needed and shows the check result in [helper].
 */
@Suppress("DuplicatedCode")
internal suspend fun checkUser(
    helper: DialogHost?,
    dialog: ConnectionDialog,
    account: String,
    labels: LabelMap
) {
    helper?.binding?.let {
        it.contentText.isVisible = false
        it.footer.isVisible = false
        it.progressBar.visibility = View.VISIBLE
    }
    val message: CharSequence? = try {
        // reuse the loaded account unless it belongs to another user
        if (dialog.userSession == null || account != dialog.lastAccount) {
            dialog.userSession = withContext(Dispatchers.IO) {
                UserAccount(dialog.requireContext())
            }
            // lastAccount is updated only after the load succeeds, so a failed load is retried on
            // the next call.
            dialog.lastAccount = account
        }
        val viewModel = dialog.accountViewModel
        // Any failure but a cancellation, including a null session, lands in the catch. The catch
        // shows the LBL_CHECKING_USER_FAILED label text, " - ", and e.message, which is null for
        // this RuntimeException.
        val session = dialog.userSession ?: throw RuntimeException()
        viewModel.accountLoaded.value = Event(session)
        val defaultMessage = dialog.requireContext().resources.getString(R.string.check_user_message)
        // The label lookup falls back to the check_user_message string resource.
        val text = labels.get("LBL_CHECK_USER_MESSAGE", defaultMessage).text
        dialog.userSession?.let {
            HtmlUtils.fromHtml(it.formatMessage(text))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        labels.get(
            "LBL_CHECKING_USER_FAILED",
            "Error"
        ).text + " - " + e.message
    }
    helper?.showMessage(message)
    helper?.hideProgress()
}
