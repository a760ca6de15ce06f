package app.labels

import android.app.Application
import androidx.lifecycle.ViewModel
import app.text.LocalTextRepository

/** The app's label texts by key (`LBL_*`); a missing label gives the caller's default. */
class LabelMap(private val labels: Map<String, String>) {

    constructor(application: Application, repository: LocalTextRepository, owner: ViewModel) :
        this(repository.labels)

    fun get(key: String, default: String) = LabelValue(labels[key] ?: default)

    fun getLabel(key: String, default: String) = get(key, default)

    fun label(key: String, default: String) = get(key, default)
}

class LabelValue(@JvmField val text: String) {
    @JvmField
    val value = text
}
