package app.status

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The credentials typed into the config screen (role P of the bindings). */
class ProfileModel : ViewModel() {

    @JvmField
    val username = MutableLiveData<String>()

    @JvmField
    val password = MutableLiveData<String>()

    @JvmField
    val uuid = MutableLiveData<String>()
}
