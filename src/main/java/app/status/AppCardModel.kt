package app.status

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.config.ThemeConfig
import app.event.Event

/** The app's theme and flags (role T of the bindings). */
class AppCardModel : ViewModel() {

    val themeConfig = MutableLiveData<ThemeConfig>()

    /** The configs dialog's app icon was clicked. */
    @JvmField
    val iconRes = MutableLiveData<Event<Any?>>()

    fun getThemeLive() = themeConfig

    fun getTheme() = themeConfig
}
