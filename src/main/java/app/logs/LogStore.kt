package app.logs

import android.util.Log
import app.status.LogObserver
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's log. Every instance writes to the same [records] and tells every registered observer
 * of each line; [records] is its own lock.
 */
class LogStore {

    class Record(
        val level: Int,
        val messageKey: String,
        val args: Array<out Any?>,
        val timestamp: Long = System.currentTimeMillis(),
    )

    fun addObserver(observer: LogObserver) {
        observers += observer
    }

    fun removeObserver(observer: LogObserver) {
        observers -= observer
    }

    fun add(message: String) = add(Log.INFO, message)

    fun add(level: Int, messageKey: String, vararg args: Any?) {
        records += Record(level, messageKey, args)
        observers.forEach { it.onLogChanged() }
    }

    companion object {
        @JvmField
        val records: MutableList<Record> = Collections.synchronizedList(mutableListOf())

        private val observers = CopyOnWriteArrayList<LogObserver>()
    }
}
