package app.session

/** The user the app acts for: loads and analytics carry this id. */
object Session {
    var userId: String? = null
}
