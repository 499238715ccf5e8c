/*
 * Reloads the whole workbench inside a busy flag and sets a status message. Every piece of
 * workbench state except busy and message is passed unchanged to csWorkbenchRefreshAll. On success
 * the message says the data was refreshed, and on failure it shows the exception's text.
 */
package com.taldemex.cabinet

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun csWorkbenchRefresh(
    busy: MutableState<Boolean>, api: CsApi, token: String, user: MutableState<JSONObject?>, context: Context,
    query: MutableState<String>, statusFilter: MutableState<String>, requests: MutableState<List<JSONObject>>, selectedRequestId: MutableIntState,
    requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>, reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState, clientQuery: MutableState<String>, clients: MutableState<List<JSONObject>>, services: MutableState<List<JSONObject>>,
    selectedServiceId: MutableIntState, serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>, serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>, message: MutableState<String>
) {
    // Busy is raised before any network work, and the finally block lowers it again whether the
    // refresh succeeds or throws.
    busy.value = true
    try {
        // This function sets message only after the whole refresh returns, so a partial failure
        // reports just the exception.
        csWorkbenchRefreshAll(api, token, user, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, clientQuery, clients, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes)
        message.value = "Обновлено."
    } catch(t:Exception){
        // The fixed fallback text is used only when the exception carries no message.
        message.value = t.message ?: "Ошибка обновления"
    } finally { busy.value = false }
}
