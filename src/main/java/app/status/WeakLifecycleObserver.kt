package app.status

import androidx.lifecycle.Observer

/** Hands each connection change to [action] until the action calls [remove]; then it does nothing. */
class WeakLifecycleObserver(private val action: (WeakLifecycleObserver) -> Unit) : Observer<Boolean?> {
    private var removed = false

    fun remove() {
        removed = true
    }

    override fun onChanged(value: Boolean?) {
        if (!removed) action(this)
    }
}
