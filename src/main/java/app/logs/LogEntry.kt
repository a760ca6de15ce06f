package app.logs

import app.format.LogFormatter

/** One log line as shown: its format, the arguments for it, and when it was written. */
class LogEntry(
    val formatter: LogFormatter,
    val level: Int,
    @JvmField val format: String,
    @JvmField val args: Array<out Any?>,
    @JvmField val timestamp: Long,
)
