/*
 * Submits the entered code through the session, shows progress and result text in message, and
 * passes the access token and user object to onLogin.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun hubLogin(
    session: HubSession,
    code: MutableState<String>,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    onLogin: (String, JSONObject) -> Unit,
) {
    busy.value = true
    message.value = "Проверяю код..."
    try {
        val response = session.loginByCode(code.value)
        // A missing or blank token throws here, so the catch shows that text and onLogin is never
        // called.
        val token = response.optString("access_token").ifBlank {
            error("Сервер не вернул токен")
        }
        val user = response.optJSONObject("user") ?: JSONObject()
        message.value = "Вход выполнен."
        onLogin(token, user)
    } catch (e: Exception) {
        message.value = e.message ?: "Ошибка входа"
    } finally {
        busy.value = false
    }
}
