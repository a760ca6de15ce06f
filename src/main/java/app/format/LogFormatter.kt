package app.format

/** The formatter each shown log line carries; the log row applies the line's format and args. */
class LogFormatter
