package app.status

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ConfigItem
import app.event.Event
import model.ConfigCategory

/** The config categories and the selected config (role S of the bindings). */
class ConfigViewModel : ViewModel() {

    val categories = MutableLiveData<List<ConfigCategory>>(emptyList())

    val selectedConfig = MutableLiveData<ConfigItem?>()

    /** 1: the app has a single config, so the chooser is hidden. */
    @JvmField
    val configMode = MutableLiveData<Int>()

    /** The config chooser was asked for. */
    @JvmField
    val chooseConfigEvent = MutableLiveData<Event<Any?>>()

    /** The configs dialog's action icon was clicked. */
    @JvmField
    val iconRes = MutableLiveData<Event<Any?>>()

    fun getSelectedItem() = selectedConfig

    /** Selects the config with this id from the categories; an unknown id changes nothing. */
    fun selectConfig(id: Int) {
        val config = categories.value.orEmpty().flatMap { it.configs }.firstOrNull { it.id == id } ?: return
        selectedConfig.value = config
    }
}
