/*
 * Sends an operator reply on one service request together with its current status, replaces that
 * request in the loaded list with the server's version, and refills the request editing fields
 * from it, with busy raised for the whole step.
 */
package com.taldemex.cabinet

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun sendServiceReply(
    api: CsApi,
    token: String,
    id: Int,
    busy: MutableState<Boolean>,
    replyText: MutableState<String>,
    requestStatus: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
    selectedRequestId: MutableIntState,
    operatorNote: MutableState<String>,
    reminderDate: MutableState<String>,
    reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState,
    message: MutableState<String>,
) {
    busy.value = true
    try {
        val text = replyText.value
        val response = api.sendServiceRequestMessage(
            token,
            id,
            text,
            requestStatus.value,
        )
        // The server may wrap the updated request in a "request" field.
        val updated = response.optJSONObject("request") ?: response
        // map keeps the list's size and order; only entries whose "id" equals id are swapped, and
        // an entry without "id" reads as 0.
        requests.value = requests.value.map { if (it.optInt("id") == id) updated else it }
        fillRequest(
            selectedRequestId,
            requestStatus,
            operatorNote,
            replyText,
            reminderDate,
            reminderWeekly,
            selectedClientId,
            updated,
        )
        message.value = "Ответ добавлен."
    } catch (error: Exception) {
        // A failed send throws before requests or the fields are touched, so they keep their old
        // values.
        message.value = error.message ?: "Ошибка ответа"
    } finally {
        busy.value = false
    }
}
