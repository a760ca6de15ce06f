package app.ui

import android.content.Context
import android.view.View
import app.databinding.BaseDialogBinding
import app.dialogs.DialogHost
import app.text.HtmlUtils

/** A message in the `dialog` layout: title, message, details, a confirm button and a cancel button. */
class AppDialog(context: Context, binding: BaseDialogBinding) : DialogHost(context, binding) {
    init {
        hideProgress()
        binding.confirmButton.setOnClickListener { dismiss() }
    }

    fun setMessage(message: CharSequence?) = showMessage(message)

    /** Details go under the message. */
    fun setDetails(details: String?) {
        if (!details.isNullOrEmpty()) binding.messageText.append(HtmlUtils.fromHtml("<br><br>$details"))
    }

    fun setOnConfirm(listener: View.OnClickListener) = binding.confirmButton.setOnClickListener(listener)
}
