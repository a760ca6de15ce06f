package d

import app.databinding.BindingBase

/**
 * Two-way text binding of the config screen: writes the text typed into an input into the owner's
 * profile model (id 2 username, 3 password, 4 UUID).
 */
class IdListener(private val id: Int, private val owner: BindingBase) {

    fun onTextChanged(text: String) {
        val profile = owner.profileModel ?: return
        when (id) {
            2 -> profile.username
            3 -> profile.password
            4 -> profile.uuid
            else -> null
        }?.value = text
    }
}
