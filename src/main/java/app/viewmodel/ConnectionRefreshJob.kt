package app.viewmodel

import app.event.Event
import app.session.Session
import app.status.ConfigViewModel
import com.google.gson.JsonObject
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the connection JSON from the selected config (its data entry) and the profile's username
 * and password, and hands it on through `permissionLive` to start the connection. Without a chosen
 * config it reports "LBL_CHOOSE_CONFIG" as an error instead.
 */
class ConnectionRefreshJob(private val model: ConfigViewModel, private val completion: Continuation<Unit>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val config = model.selectedConfig.value
        if (config == null) {
            model.connectedLive.value = Event("LBL_CHOOSE_CONFIG")
            return
        }
        val username = model.profile?.username?.value.orEmpty()
        val json = config.settings?.deepCopy() ?: JsonObject()
        json.add("auth", JsonObject().apply {
            addProperty("username", username)
            addProperty("password", model.profile?.password?.value.orEmpty())
        })
        Session.userId = username
        model.loadingLive.value = Event(config.id)
        model.permissionLive.value = Event(json.toString())
    }
}
