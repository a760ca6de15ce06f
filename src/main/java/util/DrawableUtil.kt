package util

import androidx.lifecycle.MutableLiveData
import app.event.Event
import h4.Signals

object DrawableUtil {

    @JvmStatic
    fun concat(prefix: String, value: Any?) = prefix + value.toString()

    /** The configs dialog's icon clicks: an event into the model's stream. */
    @JvmStatic
    fun loadIcon(payload: Any?, target: MutableLiveData<Event<Any?>>?) = Signals.emit(payload, target)
}
