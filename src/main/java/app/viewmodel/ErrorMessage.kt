package app.viewmodel

/** The title and text of an error the error dialog shows. */
data class ErrorMessage(val title: String?, val message: String?)
