/*
 * Validates registration form state, registers through RuStoreAuthApi, and takes a token from the
 * reply or from a follow-up login. It then passes token, name and phone to onAuthSuccess while
 * reporting progress and errors through loading and message.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState

suspend fun registerAndLogin(
    onAuthSuccess: (String, String, String) -> Unit,
    regPassword: MutableState<String>,
    regConfirm: MutableState<String>,
    captchaToken: MutableState<String>,
    captchaAnswer: MutableState<String>,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
    phone: MutableState<String>,
    email: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>
) {
    // Rules run in order and only the first failure is shown: a 4-character password reports the
    // length error even if the confirmation differs.
    val passwordError = when {
        regPassword.value.length < 6 -> "Пароль должен быть не короче 6 символов"
        regPassword.value != regConfirm.value -> "Пароли не совпадают"
        captchaToken.value.isBlank() || captchaAnswer.value.isBlank() -> "Пройдите проверку"
        else -> null
    }
    if (passwordError != null) {
        message.value = passwordError
        return
    }
    loading.value = true
    message.value = null
    try {
        val registerResult = RuStoreAuthApi.register(
            phone.value,
            email.value,
            firstName.value,
            lastName.value,
            regPassword.value,
            regConfirm.value,
            captchaToken.value,
            captchaAnswer.value
        )
        // Without a token in the registration reply, log in by phone, then by e-mail
        val authResult = if (ruAuthTokenFrom(registerResult).isBlank()) {
            // If the phone login throws, the e-mail login is tried; its failure reaches the outer
            // catch.
            runCatching { RuStoreAuthApi.login(phone.value, regPassword.value) }
                .getOrElse { RuStoreAuthApi.login(email.value, regPassword.value) }
        } else {
            registerResult
        }
        val token = ruAuthTokenFrom(authResult)
        if (token.isBlank()) error("Токен не получен")
        // A failed profile request falls back to reading the profile from the auth reply.
        val profile = runCatching { RuStoreAuthApi.me(token) }.getOrElse { authResult }
        val (profileName, profilePhone) = ruProfileFrom(profile, phone.value)
        val name = profileName.ifBlank { "${firstName.value} ${lastName.value}".trim() }
        onAuthSuccess(token, name, profilePhone.ifBlank { phone.value })
        message.value = "Регистрация открыта"
    } catch (e: Exception) {
        message.value = e.message ?: "Не удалось зарегистрироваться"
    } finally {
        // Runs after success or failure, so the loading flag never stays set once the request has
        // started.
        loading.value = false
    }
}
