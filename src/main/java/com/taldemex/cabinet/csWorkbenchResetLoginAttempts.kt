/*
 * Asks the server to reset one client's login attempts by id and reports how many were cleared,
 * setting busy around the call.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

suspend fun csWorkbenchResetLoginAttempts(api: CsApi, token: String, id: Int, busy: MutableState<Boolean>, message: MutableState<String>) {
    busy.value = true
    try {
        val result = api.resetClientLoginAttempts(token,id)
        // If the response has no "cleared" key, the message shows 0.
        message.value = "Попытки входа сброшены. Очищено: ${result.optInt("cleared",0)}."
    } catch(t:Exception){
        message.value = t.message ?: "Ошибка сброса попыток входа"
    } finally { busy.value = false }
}
