package app.status

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The credentials typed into the config screen (role P of the bindings). */
class ProfileModel : ViewModel() {

    @JvmField
    val username = MutableLiveData<String>()

    @JvmField
    val password = MutableLiveData<String>()

    @JvmField
    val uuid = MutableLiveData<String>()

    companion object {
        @JvmStatic
        fun from(activity: FragmentActivity): ProfileModel = activity.getViewModel()
    }
}
