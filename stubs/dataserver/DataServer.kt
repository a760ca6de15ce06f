/*
 * Stand-in for the app's data server (no such server can be had here). It listens on 127.0.0.1
 * on a free port and serves, over plain HTTP:
 *   GET /data?user=NAME  the data file it is given (the app data JSON, as the app's asset holds it);
 *   GET /check/NAME      the user's entry of the users file it is given, as
 *                        {"username": NAME, "expiry": "YYYY-MM-DD", "limit": N}, with
 *                        "connections": N (the user's open connections) where the entry has it,
 *                        or 404 with {"error": "user not found"}.
 * The users file is a JSON object: {"NAME": {"expiry": "YYYY-MM-DD", "limit": N}, ...}. Both
 * files are read again on every request.
 */
package dataserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class DataServer(private val dataFile: File, private val usersFile: File) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The URL the app's `APP_DATA_SERVER_URL` setting is to hold. */
    val url: String get() = "http://" + server.address.address.hostAddress + ":" + server.address.port

    init {
        server.createContext("/data") { reply(it, 200, dataFile.readText()) }
        server.createContext("/check/") { exchange ->
            val name = URLDecoder.decode(exchange.requestURI.rawPath.removePrefix("/check/"), "UTF-8")
            val entry = JsonParser.parseString(usersFile.readText()).asJsonObject[name]?.asJsonObject
            if (entry == null) {
                reply(exchange, 404, """{"error":"user not found"}""")
            } else {
                val answer = JsonObject()
                answer.addProperty("username", name)
                answer.add("expiry", entry["expiry"])
                answer.add("limit", entry["limit"])
                entry["connections"]?.let { answer.add("connections", it) }
                reply(exchange, 200, answer.toString())
            }
        }
        server.start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
