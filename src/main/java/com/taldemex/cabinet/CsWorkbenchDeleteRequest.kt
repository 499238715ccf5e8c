/*
 * Deletes a service request through the API while busy is held true, reloads the request list, and
 * writes the result or error text to message.
 */
package com.taldemex.cabinet

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun deleteRequest(
    api: CsApi,
    token: String,
    id: Int,
    busy: MutableState<Boolean>,
    selectedRequestId: MutableIntState,
    requestStatus: MutableState<String>,
    operatorNote: MutableState<String>,
    replyText: MutableState<String>,
    reminderDate: MutableState<String>,
    reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState,
    context: Context,
    query: MutableState<String>,
    statusFilter: MutableState<String>,
    requests: MutableState<List<JSONObject>>,
    message: MutableState<String>
) {
    busy.value = true
    try {
        api.deleteServiceRequest(token, id)
        // fillRequest is called with null only when the deleted request is the selected one, so
        // other selections are left as they are.
        if (selectedRequestId.intValue == id) fillRequest(selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, null)
        // Runs only after the deletion returns; if it throws, neither the fill nor the reload
        // happens.
        refreshRequests(api, token, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId)
        message.value = "Заявка удалена."
    } catch (error: Exception) {
        // Falls back to a fixed text when the exception has no message.
        message.value = error.message ?: "Ошибка удаления"
    } finally {
        // busy is reset whether the deletion succeeded or failed.
        busy.value = false
    }
}
