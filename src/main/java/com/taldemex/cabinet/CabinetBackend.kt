package com.taldemex.cabinet

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The one base URL that every client of the program's backend calls. The system property
 * `cabinet.baseUrl` (or an assignment, as the start example and the tests do) points it at
 * another server, such as the stub server on this machine.
 */
object CabinetBackend {
    @Volatile
    var baseUrl: String = System.getProperty("cabinet.baseUrl") ?: "https://site.example"

    /** Sends one JSON request and returns the reply's text; a non-2xx reply throws its error text. */
    suspend fun call(method: String, path: String, token: String? = null, body: JSONObject? = null): String =
        withContext(Dispatchers.IO) {
            val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = 6_000
                connection.readTimeout = 8_000
                connection.setRequestProperty("Accept", "application/json")
                if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body.toString()) }
                }
                val status = connection.responseCode
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                if (status !in 200..299) {
                    val error = runCatching { JSONObject(text) }.getOrNull()
                    throw IllegalStateException(error?.optString("error")?.ifBlank { null } ?: error?.optString("detail")?.ifBlank { null } ?: "HTTP $status")
                }
                text
            } finally {
                connection.disconnect()
            }
        }

    suspend fun json(method: String, path: String, token: String? = null, body: JSONObject? = null): JSONObject =
        call(method, path, token, body).ifBlank { "{}" }.let(::JSONObject)

    /** A reply that is a JSON array, or an object holding the array under [field]. */
    suspend fun list(method: String, path: String, token: String? = null, body: JSONObject? = null, field: String = "items"): List<JSONObject> {
        val text = call(method, path, token, body).trim()
        val array = if (text.startsWith("[")) JSONArray(text) else JSONObject(text.ifBlank { "{}" }).optJSONArray(field) ?: JSONArray()
        return List(array.length()) { array.getJSONObject(it) }
    }
}
