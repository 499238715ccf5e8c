/*
 * Wraps one refreshRequests call as a suspend job: busy is raised for its duration, the screen's
 * state holders are passed straight through, and message receives either a success text or the
 * exception's text.
 */
package com.taldemex.cabinet

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun refreshRequestsJob(
    busy: MutableState<Boolean>,
    api: CsApi,
    token: String,
    context: Context,
    query: MutableState<String>,
    statusFilter: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
    selectedRequestId: MutableIntState,
    requestStatus: MutableState<String>,
    operatorNote: MutableState<String>,
    replyText: MutableState<String>,
    reminderDate: MutableState<String>,
    reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState,
    message: MutableState<String>
) {
    busy.value = true
    try {
        refreshRequests(api, token, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId)
        message.value = "Заявки обновлены."
    } catch (error: Exception) {
        // An exception whose message is null falls back to the generic error text.
        message.value = error.message ?: "Ошибка заявок"
    } finally {
        // Kept in finally so busy is cleared even when refreshRequests throws.
        busy.value = false
    }
}
