/*
 * Exchanges code.value for an access token via api, shows progress and errors in message, and
 * keeps busy true until the attempt ends.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

internal suspend fun csLoginByCode(
    api: CsApi,
    onToken: (String) -> Unit,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    code: MutableState<String>
) {
    busy.value = true
    message.value = "Проверяю код..."

    try {
        val json = api.loginByCode(code.value)
        val receivedToken = csText(json, "access_token")
        // A blank token is thrown into the catch, so onToken never receives one.
        if (receivedToken.isBlank()) {
            error("Сервер не вернул токен")
        }
        message.value = "Вход выполнен."
        onToken(receivedToken)
    } catch (e: Exception) {
        message.value = e.message ?: "Ошибка входа"
    } finally {
        busy.value = false
    }
}
