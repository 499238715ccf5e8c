/*
 * Signs in with the entered login and password, pulls a token and profile from the responses, and
 * passes them to the success callback while driving the shared loading and message states.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

internal suspend fun gksAuthLoginRoutine(
    onAuthSuccess: (String, String, String) -> Unit,
    loading: MutableState<Boolean>,
    message: MutableState<String?>,
    login: MutableState<String>,
    password: MutableState<String>,
) {
    loading.value = true
    message.value = null
    try {
        val loginJson = RuStoreAuthApi.login(
            login.value,
            password.value
        )
        val token = ruAuthTokenFrom(loginJson)
        // error throws, so a blank token goes to the catch block below, and its text becomes the
        // message.
        if (token.isBlank()) error("Токен не получен")
        // Falls back to the login response when the profile request fails
        val me = runCatching { RuStoreAuthApi.me(token) }.getOrDefault(loginJson)
        val profile = ruProfileFrom(me, login.value)
        onAuthSuccess(token, profile.first, profile.second)
        message.value = "MOBICOMB подключен"
    } catch (e: Exception) {
        // Any exception, including network failures, ends up here, with a fixed fallback when the
        // message is null.
        message.value = e.message ?: "Не удалось войти"
    } finally {
        // Runs on success and failure, so the loading flag is always reset.
        loading.value = false
    }
}
