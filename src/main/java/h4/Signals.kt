package h4

import androidx.lifecycle.MutableLiveData
import app.event.Event

object Signals {

    /** Sends a new [Event] carrying [payload] to the observers of [target]. */
    @JvmStatic
    fun emit(payload: Any?, target: MutableLiveData<Event<Any?>>?) {
        target?.value = Event(payload)
    }
}
