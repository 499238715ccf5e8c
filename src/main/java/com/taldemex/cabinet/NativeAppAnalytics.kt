/*
 * Sends app analytics events as JSON to the backend's site-analytics endpoint, using one
 * background thread per call. Each event carries a visitor ID kept in private shared preferences,
 * plus a session ID and start time that are fixed when the object is first used in the process. It
 * also carries device and package details. Any failure while building or sending is swallowed by
 * runCatching, so callers get neither a result nor an error.
 */
package com.taldemex.cabinet

import android.content.Context
import android.os.Build
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONObject

object NativeAppAnalytics {
    /**
     * This is a getter, so the base URL is read on every event rather than once when the object
     * starts.
     */
    private val endpoint get() = "${CabinetBackend.baseUrl}/api/v1/site-analytics/events"
    private const val prefsName = "native_app_analytics"
    private val processSessionId = "app-session-${UUID.randomUUID()}"
    private val startedAtMs = System.currentTimeMillis()

    fun track(context: Context, eventType: String) {
        // The thread keeps only the application context, not the context that was passed in, such
        // as an activity.
        val appContext = context.applicationContext
        Thread {
            // Every exception in the block is dropped, including preference, JSON, timeout and
            // HTTP status errors.
            runCatching {
                val prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                // The visitor ID persists across launches: created once when absent or blank, then
                // reused. Events of one launch run on parallel threads, so only one may create it.
                val visitorId = synchronized(this) { prefs.getString("visitor_id", null).orEmpty().ifBlank {
                    val created = "app-${UUID.randomUUID()}"
                    prefs.edit().putString("visitor_id", created).apply()
                    created
                } }
                // The literal is not blank, so brandKey is always rumobileadmin, and appTitle
                // takes its matching branch.
                val brandKey = "rumobileadmin".ifBlank { "cabinet" }
                val payload = JSONObject()
                    .put("event_type", eventType)
                    .put("source_type", "app")
                    .put("source_app", "android:$brandKey")
                    .put("host", "site.example")
                    .put("path", "/android/$brandKey")
                    .put("page_title", appTitle(brandKey))
                    .put("visitor_id", visitorId)
                    .put("session_id", processSessionId)
                    .put("device_type", "mobile")
                    .put("os_name", "Android ${Build.VERSION.RELEASE}".trim())
                    .put("browser_name", "native")
                    // Time since process start, capped at one day
                    .put("duration_ms", (System.currentTimeMillis() - startedAtMs).coerceAtLeast(0L).coerceAtMost(86_400_000L))
                    .put("payload", JSONObject()
                        .put("brand_key", brandKey)
                        .put("package", appContext.packageName)
                        .put("sdk", Build.VERSION.SDK_INT)
                    )
                val connection = URL(endpoint).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                // Connecting may take up to 6 s and each read up to 8 s; a timeout throws and the
                // event is lost silently.
                connection.connectTimeout = 6_000
                connection.readTimeout = 8_000
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.setRequestProperty("User-Agent", "AcmeAndroid/$brandKey")
                connection.doInput = true
                connection.doOutput = true
                try {
                    // use closes the writer, which flushes the whole body before the response is
                    // requested.
                    OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                        writer.write(payload.toString())
                    }
                    // Opening the input stream makes HttpURLConnection wait for the reply, and for
                    // a 4xx or 5xx status it throws into runCatching.
                    connection.inputStream?.close()
                } finally {
                    // This runs even when writing or reading throws, so the connection is released
                    // on every path.
                    connection.disconnect()
                }
            }
        }.start()
    }

    /**
     * Any key not listed gets the generic title.
     */
    private fun appTitle(brandKey: String): String = when (brandKey) {
        "mobicombphones" -> "RU Mobile Store"
        "rumobileadmin" -> "RU Mobile Admin"
        "adminhub" -> "Acme Admin"
        "bgwmoderation" -> "ACM модерация"
        "clientsusers" -> "Клиенты + пользователи"
        "clientsservices" -> "Клиенты + услуги"
        "clientsiptv" -> "Клиенты + IPTV"
        "clientsvpn" -> "Клиенты + VPN"
        else -> "Acme app"
    }
}
