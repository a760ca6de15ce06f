package app.util

import androidx.lifecycle.MutableLiveData
import app.event.Event
import app.session.Session
import com.velrifen.service.VpnServiceManager
import h4.Signals

/** Sends a fresh [Event] carrying [payload] to [target]'s observers. */
object LiveDataUtils {
    @JvmStatic
    fun refresh(payload: Any?, target: MutableLiveData<Event<Any?>>?) = Signals.emit(payload, target)
}

object BaseUtil {
    /** Ends [session]'s running VPN connection. */
    @JvmStatic
    fun stop(unused: Any?, session: Session) {
        VpnServiceManager.serviceRef?.get()?.stop()
    }
}
