/* Stand-in endpoints of the program's backend for the admin hub (HubSession). */
package com.taldemex.cabinet.stubs

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

private val webSessionsByServer = WeakHashMap<StubServer, ConcurrentHashMap<String, JSONObject>>()

/** Web sign-ins by the code their QR shows: "pending" until the hub authorizes one for its user. */
val StubServer.webSessions: ConcurrentHashMap<String, JSONObject>
    get() = synchronized(webSessionsByServer) { webSessionsByServer.getOrPut(this) { ConcurrentHashMap() } }

internal fun StubServer.installAdminHub() {
    for ((code, browser) in listOf("WEB-4821" to "Chrome, Windows", "WEB-7305" to "Firefox, Linux")) {
        webSessions[code] = JSONObject().put("code", code).put("browser", browser).put("status", "pending")
    }
    route("POST", "/api/v1/hub/qr/authorize") { call ->
        val user = user(call)
        val session = webSessions[call.body.optString("code")]?.takeIf { it.optString("status") == "pending" }
            ?: throw StubError(404, "QR код не найден или устарел")
        session.put("status", "authorized").put("user_id", user.getInt("id")).put("authorized_at", System.currentTimeMillis())
    }
    route("GET", "/api/v1/hub/web-sessions") { call ->
        val id = user(call).getInt("id")
        JSONArray(webSessions.values.filter { it.optInt("user_id", -1) == id }.sortedBy { it.optLong("authorized_at") })
    }
}
