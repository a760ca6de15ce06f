package app.status

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.labels.LabelMap

/** The label texts (role L of the bindings), one stream under the names the bindings read. */
class ConfigListViewModel : ViewModel() {

    @JvmField
    val labels = MutableLiveData<LabelMap>()

    @JvmField
    val labelsLive = labels

    @JvmField
    val labelLive = labels
}
