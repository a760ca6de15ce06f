package app.state

/** The account (username) the user last entered, which the account and check-user loads use. */
object AppState {
    @JvmStatic
    @Volatile
    var savedAccount: String? = null
}
