package app.account

import android.content.Context
import app.data.AppDataRepository
import app.state.AppState
import org.koin.core.context.GlobalContext

/**
 * The saved account's status as the data server reports it: expiry date and connection limit.
 * The constructor asks the server, so it blocks and throws with the server's reason.
 */
class UserAccount(context: Context) {

    val username: String = AppState.savedAccount.orEmpty()
    val expiry: String
    val limit: Int

    init {
        val answer = GlobalContext.get().get<AppDataRepository>().checkUser(username)
        expiry = answer["expiry"].asString
        limit = answer["limit"].asInt
    }

    /** Fills `{username}`, `{expiry}` and `{limit}` in [template]. */
    fun formatMessage(template: String) = template.replace("{username}", username)
        .replace("{expiry}", expiry).replace("{limit}", limit.toString())
}
