package app.data

import android.content.Context
import app.config.ConfigItem
import app.config.ThemeConfig
import app.labels.LabelMap
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import model.ConfigCategory
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The app's data: settings (`APP_*`), labels (`LBL_*`), config categories, the config version with
 * its notes and details, and the app update. It starts from the `app_data.json` asset and is
 * replaced by the copy the data server (setting `APP_DATA_SERVER_URL`) serves at `/data`.
 */
class AppDataRepository(private val context: Context) {

    @Volatile
    var data: JsonObject = context.assets.open(ASSET).reader().use { JsonParser.parseReader(it).asJsonObject }
        private set

    val settings: MutableMap<String, Any?>
        get() = data.getAsJsonObject("settings").entrySet().associateTo(LinkedHashMap()) { (k, v) ->
            k to v.asJsonPrimitive.let { if (it.isBoolean) it.asBoolean else if (it.isNumber) it.asDouble else it.asString }
        }

    fun theme() = ThemeConfig(settings)

    fun labels(): Map<String, String> = data.getAsJsonObject("labels").entrySet().associate { (k, v) -> k to v.asString }

    fun labelMap() = LabelMap(labels())

    fun categories(): List<ConfigCategory> = data.getAsJsonArray("categories").map { c ->
        val category = c.asJsonObject
        ConfigCategory(
            category["name"].asString, category["color"].asString,
            category.getAsJsonArray("configs").map { ConfigItem.fromJson(it.asJsonObject) }.toMutableList(),
            category["order"]?.asInt ?: 0,
        )
    }

    val configVersion get() = data["version"]?.asInt ?: 0
    val configNotes get() = data["notes"]?.asString.orEmpty()
    val configDetails get() = data["details"]?.asString.orEmpty()

    /** The update text when the data names a newer app version than the installed one, else null. */
    fun updateText(): String? {
        val update = data.getAsJsonObject("update") ?: return null
        @Suppress("DEPRECATION")
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        return if (update["version_code"].asInt > installed) update["text"].asString else null
    }

    /** Points the data server setting at [url] (a test or a start command on this machine). */
    fun setServerUrl(url: String) {
        data = data.deepCopy().also { it.getAsJsonObject("settings").addProperty(SERVER_URL, url) }
    }

    /** Fetches the data for [account] from the data server and keeps it; throws when that fails. */
    fun refresh(account: String) {
        val url = serverUrl()
        val fresh = JsonParser.parseString(get("$url/data?user=" + URLEncoder.encode(account, "UTF-8"))).asJsonObject
        // The server's copy names no server URL of its own unless it means to move the app.
        if (fresh.getAsJsonObject("settings")?.has(SERVER_URL) != true) {
            fresh.getAsJsonObject("settings")?.addProperty(SERVER_URL, url)
        }
        data = fresh
    }

    /** The check-user answer for [username]: its JSON fields, or an exception with the server's reason. */
    fun checkUser(username: String): JsonObject =
        JsonParser.parseString(get(serverUrl() + "/check/" + URLEncoder.encode(username, "UTF-8"))).asJsonObject

    private fun serverUrl(): String = (settings[SERVER_URL] as String?).orEmpty().trimEnd('/')
        .ifEmpty { throw IllegalStateException("no data server") }

    private fun get(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        try {
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.reader()?.use { it.readText() }.orEmpty()
            if (code >= 400) {
                val reason = runCatching { JsonParser.parseString(body).asJsonObject["error"].asString }.getOrNull()
                throw IllegalStateException(reason ?: "HTTP $code")
            }
            return body
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        const val ASSET = "app_data.json"
        const val SERVER_URL = "APP_DATA_SERVER_URL"
    }
}
