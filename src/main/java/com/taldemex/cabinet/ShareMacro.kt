/*
 * Sends the macro's JSON, with its target added, through the callback, then reports the outcome in
 * the status state and via onMessage.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun shareMacro(
    onShareMacro: suspend (target: String, macro: JSONObject) -> Unit,
    target: String,
    macro: TvMacro,
    onMessage: (String) -> Unit,
    status: MutableState<String>,
) {
    runCatching {
        onShareMacro(target, macro.toJson().put("target", target))
    }.onSuccess {
        status.value = "Макрос отправлен через сервер"
        onMessage(status.value)
    }.onFailure {
        // A failure without a message falls back to a fixed text.
        status.value = it.message ?: "Сервер не принял макрос"
        onMessage(status.value)
    }
}
