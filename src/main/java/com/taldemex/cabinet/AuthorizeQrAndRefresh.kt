/*
 * Sends the cleaned QR text through onAuthorizeQr; on success it shows a sent message, stops
 * scanning and refreshes, otherwise it shows the error's message or a default.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal suspend fun authorizeQrAndRefresh(
    onAuthorizeQr: suspend (String) -> JSONObject,
    clean: String,
    onRefresh: () -> Unit,
    qrMessage: MutableState<String>,
    qrScanning: MutableState<Boolean>
) {
    // runCatching also catches a CancellationException, so a cancelled call ends up in onFailure.
    runCatching { onAuthorizeQr(clean) }
        .onSuccess {
            qrMessage.value = "QR авторизация отправлена"
            qrScanning.value = false
            onRefresh()
        }
        .onFailure { qrMessage.value = it.message ?: "QR авторизация не прошла" }
}
