package app.ui

import androidx.lifecycle.Observer

/** Hands each value of a LiveData to [action]; [mode] names the observing screen's form. */
class LiveDataObserver(private val mode: Int, private val action: (Any?) -> Any?) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        action(value)
    }
}
