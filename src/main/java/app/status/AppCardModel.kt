package app.status

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ThemeConfig
import app.data.AppDataRepository
import app.event.Event
import org.koin.androidx.viewmodel.ext.android.getViewModel

/** The app's theme and flags (role T of the bindings). */
class AppCardModel(private val repository: AppDataRepository? = null) : ViewModel() {

    val themeConfig = MutableLiveData<ThemeConfig>()

    /** The configs dialog's app icon was clicked. */
    @JvmField
    val iconRes = MutableLiveData<Event<Any?>>()

    /** The app data was loaded again. */
    @JvmField
    val appStatus = MutableLiveData<Event<Any?>>()

    private val update = MutableLiveData<String?>()

    /** Label keys of error and success toasts. */
    val errorLive = MutableLiveData<Event<String>>()
    val statusLive = MutableLiveData<Event<String>>()

    /** The side menu's entries: battery optimisation, system settings, radio info, a page (its URL). */
    val logLive = MutableLiveData<Event<Any?>>()
    val connectionLive = MutableLiveData<Event<Any?>>()
    val progressLive = MutableLiveData<Event<Any?>>()
    val dialogLive = MutableLiveData<Event<String?>>()

    /** A newer app was found: the update dialog opens once for it. */
    val updateAvailable = MutableLiveData<Event<String>>()

    init {
        repository?.let { themeConfig.value = it.theme(); it.updateText()?.let(::publishUpdate) }
    }

    fun getThemeLive() = themeConfig

    fun getTheme() = themeConfig

    fun appConfig() = themeConfig

    /** The app update text, set when the data names a newer version of the app. */
    fun updateState(): LiveData<String?> = update

    /** Publishes the theme and the update of the app data as it stands now. */
    fun loadAppCards(userId: String?) {
        val data = repository ?: return
        themeConfig.value = data.theme()
        data.updateText()?.let(::publishUpdate)
        appStatus.value = Event(userId)
    }

    private fun publishUpdate(text: String) {
        update.value = text
        updateAvailable.value = Event(text)
    }

    companion object {
        /** The activity's one instance, shared by its fragments and dialogs. */
        @JvmStatic
        fun from(activity: FragmentActivity): AppCardModel = activity.getViewModel()
    }
}
