package app.buffer

import app.logs.LogStore

/** The app log's records, as the screens that clear it know them. */
object LogBuffer {
    fun entries(): MutableList<LogStore.Record> = LogStore.records
}
