package app.status

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.data.AppDataRepository
import app.event.Event
import app.labels.LabelMap
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The label texts (role L of the bindings), one stream under the names the bindings read. */
class ConfigListViewModel(private val repository: AppDataRepository? = null) : ViewModel() {

    @JvmField
    val labels = MutableLiveData<LabelMap>()

    @JvmField
    val labelsLive = labels

    @JvmField
    val labelLive = labels

    @JvmField
    val labelMap = labels

    /** Label keys of error and success toasts. */
    val listLive = MutableLiveData<Event<String>>()
    val selectedLive = MutableLiveData<Event<String>>()

    /** The user asked to check the account: the check-user dialog opens and runs the check. */
    @JvmField
    val connectionStatus = MutableLiveData<Event<Any?>>()

    init {
        repository?.let { labels.value = it.labelMap() }
    }

    /** Publishes the labels of the app data as it stands now. */
    fun loadLabels() {
        repository?.let { labels.value = it.labelMap() }
    }

    fun loadConfigs(userId: String) = loadLabels()

    companion object {
        @JvmStatic
        fun from(activity: FragmentActivity): ConfigListViewModel = activity.getViewModel()
    }
}
