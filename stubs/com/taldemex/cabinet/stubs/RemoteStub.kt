/* Stand-in endpoints of the program's backend for the TV remote (macro share). */
package com.taldemex.cabinet.stubs

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

private val sharedByServer = Collections.synchronizedMap(WeakHashMap<StubServer, MutableList<JSONObject>>())

/** The macros shared through this server, each with its target. */
val StubServer.sharedMacros: MutableList<JSONObject> get() = sharedByServer.getOrPut(this) { CopyOnWriteArrayList() }

internal fun StubServer.installRemote() {
    // A macro shared again to the same target replaces the earlier copy.
    route("POST", "/api/v1/remote/macros/share") { call ->
        val target = call.body.optString("target").trim()
        if (target.isEmpty()) throw StubError(400, "Укажите, кому отправить макрос")
        if (call.body.optString("name").isBlank() || (call.body.optJSONArray("steps")?.length() ?: 0) == 0) throw StubError(400, "Макрос без названия или шагов")
        val macro = JSONObject(call.body.toString()).put("target", target)
        sharedMacros.removeAll { it.optString("id") == macro.optString("id") && it.optString("target") == target }
        sharedMacros += macro
        JSONObject().put("ok", true).put("shared", sharedMacros.count { it.optString("target") == target })
    }
}
