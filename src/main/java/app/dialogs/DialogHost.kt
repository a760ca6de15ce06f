package app.dialogs

import android.content.Context
import android.view.View
import app.databinding.BaseDialogBinding

/** The `dialog` layout in a window: a title, a progress state, a message and a footer of buttons. */
open class DialogHost(context: Context, val binding: BaseDialogBinding) : ProgressDialog(context) {
    init {
        setContentView(binding.root)
        binding.secondaryButton.setOnClickListener { dismiss() }
    }

    override fun setTitle(title: CharSequence?) {
        binding.titleText.text = title
    }

    fun showProgress() {
        binding.messageText.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.messageText.visibility = View.VISIBLE
    }

    fun showMessage(text: CharSequence?) {
        binding.messageText.text = text
    }
}
