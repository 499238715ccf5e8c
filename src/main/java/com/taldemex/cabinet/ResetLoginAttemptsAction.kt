/*
 * Resets a client's login attempts through CsApi under a busy flag, then reports the cleared count
 * or the error text.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

private suspend fun resetLoginAttemptsAction(
    api: CsApi,
    token: String,
    clientId: Int,
    busy: MutableState<Boolean>,
    message: MutableState<String>
) {
    busy.value = true
    try {
        val result = api.resetClientLoginAttempts(token, clientId)
        // If the response has no "cleared" field, the count reads as 0.
        message.value = "Попытки входа сброшены. Очищено: ${result.optInt("cleared", 0)}."
    } catch (e: Exception) {
        message.value = e.message ?: "Ошибка сброса попыток входа"
    } finally {
        busy.value = false
    }
}
