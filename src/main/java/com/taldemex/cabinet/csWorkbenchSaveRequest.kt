/*
 * Saves the operator's edits to one service request and brings local state in line with the
 * server's reply. The reply replaces the matching list entry, drives reminder scheduling and
 * refills the form.
 */
package com.taldemex.cabinet

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

suspend fun csWorkbenchSaveRequest(
    api:CsApi, token:String, id:Int, context: Context, busy: MutableState<Boolean>,
    requestStatus: MutableState<String>, operatorNote: MutableState<String>, reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>, requests: MutableState<List<JSONObject>>, selectedRequestId: MutableIntState, replyText: MutableState<String>, selectedClientId: MutableIntState, message: MutableState<String>
) {
    busy.value = true
    try {

        var updated = api.patchServiceRequest(token,id,requestStatus.value,operatorNote.value,reminderDate.value,reminderWeekly.value)
        // The reply may wrap the request under "request" or be the request itself, so both shapes
        // are accepted.
        updated = updated.optJSONObject("request") ?: updated
        // Only entries whose "id" equals id are replaced, and list order is kept.
        requests.value = requests.value.map{ if(it.optInt("id")==id) updated else it }
        csScheduleRequestReminder(context, updated)
        // Refilling from the reply makes the form show the saved values rather than what was
        // typed.
        fillRequest(selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, updated)
        message.value = "Заявка сохранена."
    } catch(t:Exception){
        message.value = t.message ?: "Ошибка сохранения"
    } finally { busy.value = false }
}
