/*
 * Asks the API to clear a client's failed login attempts, keeps the busy flag true for the whole
 * call, and reports the result or error text through the shared message state.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

class CuResetLoginAttempts(
    private val api: CuApi,
    private val token: String,
    private val id: Int,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String>,
) {
    suspend operator fun invoke() {
        busy.value = true
        try {
            val response = api.resetLoginAttempts(token, id)
            // A missing count defaults to 0 and is reported as no lockout existing.
            val cleared = response.optInt("cleared", 0)
            message.value = if (cleared > 0) "Попытки входа сброшены. Клиент может войти снова." else "Активных блокировок входа не было."
        } catch (e: Exception) {
            message.value = e.message ?: "Ошибка сброса попыток"
        } finally {
            // Runs on success and failure alike, so the busy flag never stays set.
            busy.value = false
        }
    }
}
