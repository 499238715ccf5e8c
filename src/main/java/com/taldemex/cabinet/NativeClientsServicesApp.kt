/*
 * Builds an operator workbench for service requests, clients and client services on top of CsApi.
 * Every CsApi call goes through CabinetBackend with the token obtained by code sign-in. The screen
 * keeps every field as Compose state. The refresh helpers replace a list from the backend, then
 * refill the matching form from the fresh copy of the selected row, or empty it when that row is
 * gone. Selecting a request also selects its client, so a full refresh runs requests first, then
 * clients, then services, and each step sees the selection the previous one left. Requests with a
 * reminder date also get a platform alarm that opens MainActivity.
 */
package com.taldemex.cabinet

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLEncoder
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Client of the clients + services backend. */
class CsApi {
    /**
     * Sends no token, since this call is how one is obtained.
     */
    suspend fun loginByCode(code: String): JSONObject = CabinetBackend.json("POST", "/api/v1/auth/code", body = JSONObject().put("code", code))
    suspend fun me(token: String): JSONObject = CabinetBackend.json("GET", "/api/v1/cs/me", token)
    /**
     * Both values are URL-encoded. An empty status, the All filter, is sent as an empty status=
     * parameter.
     */
    suspend fun serviceRequests(token: String, query: String, status: String): List<JSONObject> =
        CabinetBackend.list("GET", "/api/v1/cs/requests?q=${URLEncoder.encode(query, "UTF-8")}&status=${URLEncoder.encode(status, "UTF-8")}", token)
    suspend fun clients(token: String, query: String): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/cs/clients?q=${URLEncoder.encode(query, "UTF-8")}", token)
    suspend fun clientServices(token: String, clientId: Int): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/cs/clients/$clientId/services", token)
    suspend fun deleteServiceRequest(token: String, id: Int): JSONObject = CabinetBackend.json("DELETE", "/api/v1/cs/requests/$id", token)
    /**
     * Returns a list rather than an object, as do the service update and create calls below.
     */
    suspend fun deleteClientService(token: String, id: Int): List<JSONObject> = CabinetBackend.list("DELETE", "/api/v1/cs/services/$id", token)
    suspend fun resetClientLoginAttempts(token: String, id: Int): JSONObject = CabinetBackend.json("POST", "/api/v1/cs/clients/$id/login-attempts/reset", token)
    suspend fun patchClientService(token: String, id: Int, payload: JSONObject): List<JSONObject> = CabinetBackend.list("PUT", "/api/v1/cs/services/$id", token, payload)
    suspend fun createClientService(token: String, clientId: Int, payload: JSONObject): List<JSONObject> =
        CabinetBackend.list("POST", "/api/v1/cs/clients/$clientId/services", token, payload)
    suspend fun sendServiceRequestMessage(token: String, id: Int, text: String, status: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/cs/requests/$id/messages", token, JSONObject().put("text", text).put("status", status))
    /**
     * Sends all four fields every time, so the saved request takes exactly the form's values. An
     * empty reminderDate goes as an empty string.
     */
    suspend fun patchServiceRequest(token: String, id: Int, status: String, note: String, reminderDate: String, weekly: Boolean): JSONObject =
        CabinetBackend.json("PUT", "/api/v1/cs/requests/$id", token, JSONObject().put("status", status).put("operator_note", note).put("reminder_date", reminderDate).put("reminder_weekly", weekly))
}

/**
 * isNull is true for both a missing key and a JSON null, so either case gives an empty string, as
 * does a null object.
 */
fun csText(json: JSONObject?, key: String): String = if (json == null || json.isNull(key)) "" else json.optString(key)

/** Loads the clients that match the query; the selection moves to the first one when the selected client is not among them. */
suspend fun refreshClients(api: CsApi, token: String, clientQuery: MutableState<String>, clients: MutableState<List<JSONObject>>, selectedClientId: MutableIntState) {
    // The query is trimmed before it is sent.
    clients.value = api.clients(token, clientQuery.value.trim())
    // Keeps the selection when it is still in the list, otherwise picks the first. With selected
    // id 7 and loaded ids 3 and 5 the selection becomes 3; an empty list sets 0.
    if (clients.value.none { it.optInt("id") == selectedClientId.intValue }) selectedClientId.intValue = clients.value.firstOrNull()?.optInt("id") ?: 0
}

/** Loads the selected client's services (none without a client) and refills the form from the selected service's new copy. */
suspend fun refreshServices(
    api: CsApi, token: String, selectedClientId: MutableIntState, services: MutableState<List<JSONObject>>, selectedServiceId: MutableIntState,
    serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>, serviceMonthly: MutableState<String>,
    serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>, serviceNotes: MutableState<String>
) {
    // With no selected client (id 0 or less), no call is made and the list is cleared.
    services.value = if (selectedClientId.intValue > 0) api.clientServices(token, selectedClientId.intValue) else emptyList()
    // When the selected service is no longer in the list, fillService gets null and the form
    // empties with selectedServiceId set to 0.
    fillService(selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, services.value.firstOrNull { it.optInt("id") == selectedServiceId.intValue })
}

/** Loads the requests by query and status, sets their reminders and refills the form from the selected request's new copy. */
suspend fun refreshRequests(
    api: CsApi, token: String, context: Context, query: MutableState<String>, statusFilter: MutableState<String>, requests: MutableState<List<JSONObject>>,
    selectedRequestId: MutableIntState, requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>,
    reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>, selectedClientId: MutableIntState
) {
    requests.value = api.serviceRequests(token, query.value.trim(), statusFilter.value)
    // Every loaded request has its alarm set again or cancelled, so the alarms follow the latest
    // dates after each refresh.
    requests.value.forEach { csScheduleRequestReminder(context, it) }
    // fillRequest may switch selectedClientId to the request's client, so csWorkbenchRefreshAll's
    // later client and service steps start from that client.
    fillRequest(selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, requests.value.firstOrNull { it.optInt("id") == selectedRequestId.intValue })
}

/** Puts a request into the form (null empties it); a request also selects its client. */
fun fillRequest(
    selectedRequestId: MutableIntState, requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>,
    reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>, selectedClientId: MutableIntState, request: JSONObject?
) {
    // A null request gives id 0, empty strings and a false weekly flag.
    selectedRequestId.intValue = request?.optInt("id") ?: 0
    requestStatus.value = csText(request, "status")
    operatorNote.value = csText(request, "operator_note")
    // The reply draft is cleared on every fill, even when the same request is refilled after a
    // refresh.
    replyText.value = ""
    reminderDate.value = csText(request, "reminder_date")
    reminderWeekly.value = request?.optBoolean("reminder_weekly") ?: false
    // A null request leaves the client selection alone, so closing the request card keeps the
    // services panel on the same client.
    if (request != null) selectedClientId.intValue = request.optInt("client_id")
}

/** Puts a service into the form (null empties it for a new one). */
fun fillService(
    selectedServiceId: MutableIntState, serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>, serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>, row: JSONObject?
) {
    // Every field is read with csText, so missing and null keys become empty text. Numeric fields
    // such as monthly are kept as strings for editing.
    selectedServiceId.intValue = row?.optInt("id") ?: 0
    serviceName.value = csText(row, "name")
    serviceStatus.value = csText(row, "status")
    servicePeriod.value = csText(row, "period")
    serviceMonthly.value = csText(row, "monthly")
    serviceDiscounted.value = csText(row, "discounted")
    serviceYearly.value = csText(row, "yearly")
    serviceNote.value = csText(row, "note")
    serviceNotes.value = csText(row, "notes")
}

/**
 * Trims every value and always sends all eight keys, so a blank field is sent as an empty string
 * rather than left out.
 */
fun csServicePayload(name: String, status: String, period: String, monthly: String, discounted: String, yearly: String, note: String, notes: String): JSONObject =
    JSONObject().put("name", name.trim()).put("status", status.trim()).put("period", period.trim()).put("monthly", monthly.trim())
        .put("discounted", discounted.trim()).put("yearly", yearly.trim()).put("note", note.trim()).put("notes", notes.trim())

/**
 * Sets the request's reminder with the platform's AlarmManager: at 9:00 of its reminder date (weekly from then on when the
 * request says so), opening this workbench. A request without a date has its reminder cancelled.
 */
fun csScheduleRequestReminder(context: Context, request: JSONObject) {
    val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // The extras carry the brand and the request id. NEW_TASK lets the intent start an activity
    // from a context that is not an activity.
    val open = Intent(context, MainActivity::class.java).putExtra("brand", "clientsservices").putExtra("request_id", request.optInt("id")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // The request id is the PendingIntent request code, so each request has one alarm slot. A new
    // set replaces it, UPDATE_CURRENT refreshes its extras, and the cancel below finds the same
    // one.
    val pending = PendingIntent.getActivity(context, request.optInt("id"), open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    // A missing, null or unparsable reminder_date cancels the alarm and returns. The date must be
    // in ISO yyyy-MM-dd form.
    val date = runCatching { LocalDate.parse(csText(request, "reminder_date")) }.getOrNull() ?: return alarms.cancel(pending)
    // 9:00 in the device's current time zone, converted to epoch milliseconds for RTC_WAKEUP.
    val at = date.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    // Weekly reminders repeat every 7 × 86,400,000 = 604,800,000 ms after the first alarm; others
    // fire once.
    if (request.optBoolean("reminder_weekly")) alarms.setRepeating(AlarmManager.RTC_WAKEUP, at, AlarmManager.INTERVAL_DAY * 7, pending) else alarms.set(AlarmManager.RTC_WAKEUP, at, pending)
}

/**
 * Loads the operator, then requests, clients and services, in that order. Nothing here catches a
 * failure, so an exception in one step stops the rest. Requests go first so a selected request's
 * client is chosen before refreshClients checks it, and services then load for whichever client
 * ends up selected.
 */
suspend fun csWorkbenchRefreshAll(
    api: CsApi, token: String, user: MutableState<JSONObject?>, context: Context,
    query: MutableState<String>, statusFilter: MutableState<String>, requests: MutableState<List<JSONObject>>, selectedRequestId: MutableIntState,
    requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>, reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState, clientQuery: MutableState<String>, clients: MutableState<List<JSONObject>>, services: MutableState<List<JSONObject>>,
    selectedServiceId: MutableIntState, serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>, serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>
) {
    user.value = api.me(token)
    refreshRequests(api, token, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId)
    refreshClients(api, token, clientQuery, clients, selectedClientId)
    refreshServices(api, token, selectedClientId, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes)
}

private val CsSelected = Color(0xFFE8F0FF)
/**
 * Backend status keys with their display labels. A status missing from this list shows its raw key
 * in the request row.
 */
private val csStatuses = listOf("new" to "Новая", "in_progress" to "В работе", "done" to "Закрыта")
/**
 * The empty key means no status filter.
 */
private val csFilters = listOf("" to "Все", "new" to "Новые", "in_progress" to "В работе", "done" to "Закрытые")
/**
 * Keys lazy-list items by their id field. Each item must be a JSONObject or the cast throws.
 */
private val csIdKey: (Any?) -> Any? = { (it as JSONObject).optInt("id") }

@Composable
private fun CsField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CsButtons(vararg actions: Pair<String, () -> Unit>) {
    // Each label becomes a text button in a wrapping row, in the order given.
    FlowRow { actions.forEach { (text, action) -> TextButton(onClick = action) { Text(text, fontWeight = FontWeight.Bold) } } }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CsChips(options: List<Pair<String, String>>, value: String, onChange: (String) -> Unit) {
    // The chip whose key equals value is shown selected. Tapping a chip passes its key, not its
    // label.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { options.forEach { (key, text) -> FilterChip(value == key, { onChange(key) }, { Text(text) }) } }
}

@Composable
private fun CsTitle(text: String) = Text(text, color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 12.dp))

@Composable
fun CsClientRow(client: JSONObject, selected: Boolean, onSelect: (JSONObject) -> Unit) {
    // The row is highlighted when selected and passes the whole client object to onSelect.
    Column(Modifier.fillMaxWidth().background(if (selected) CsSelected else Color.Transparent).clickable { onSelect(client) }.padding(8.dp)) {
        Text(csText(client, "name"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // A blank phone or email is dropped so no stray separator shows; with only a phone, the
        // line is just the phone.
        Text(listOf(csText(client, "phone"), csText(client, "email")).filter { it.isNotBlank() }.joinToString(" · "), color = TextSoft, fontSize = 12.sp)
    }
}

@Composable
fun CsRequestRow(request: JSONObject, selected: Boolean, onSelect: (JSONObject) -> Unit, onDelete: (JSONObject) -> Unit) {
    Row(Modifier.fillMaxWidth().background(if (selected) CsSelected else Color.Transparent).clickable { onSelect(request) }.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(csText(request, "title"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            val status = csText(request, "status")
            // Known status keys show their label, so in_progress shows В работе, while an unknown
            // key is shown as it is.
            Text("${csText(request, "client_name")} · ${csStatuses.firstOrNull { it.first == status }?.second ?: status}", color = TextSoft, fontSize = 12.sp)
        }
        // The delete button sits inside the clickable row but takes its own tap, so deleting does
        // not also select.
        TextButton(onClick = { onDelete(request) }) { Text("Удалить", color = Red) }
    }
}

@Composable
fun CsServiceRow(service: JSONObject, selected: Boolean, onSelect: (Int?) -> Unit) {
    // Passes only the service id; the caller looks the service up again in the current list.
    Column(Modifier.fillMaxWidth().background(if (selected) CsSelected else Color.Transparent).clickable { onSelect(service.optInt("id")) }.padding(8.dp)) {
        Text(csText(service, "name"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text("${csText(service, "status")} · ${csText(service, "monthly")} ₽/мес", color = TextSoft, fontSize = 12.sp)
    }
}

/**
 * The selected request: its messages, then the form. title = status, subtitle = operator note, editable = weekly reminder,
 * hint = reminder date (onHint(true) picks one, onHint(false) clears it), label = reply text; onAccept replies,
 * onCancel deletes, onRetry reloads the requests, onDismiss closes the card.
 */
@Composable
fun csRequestDetailCard(
    request: JSONObject, title: String, onTitleChange: (String) -> Unit, subtitle: String, onSubtitleChange: (String) -> Unit, editable: Boolean,
    onEditable: (Boolean) -> Unit, hint: String, onHint: (Boolean) -> Unit, onSave: () -> Unit, label: String, onLabel: (String) -> Unit,
    onDismiss: () -> Unit, onCancel: () -> Unit, onAccept: () -> Unit, onRetry: () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        CsTitle(csText(request, "title"))
        Text(csText(request, "client_name"), color = TextSoft, fontSize = 12.sp)
        val messages = request.optJSONArray("messages")
        // The loop runs zero times when messages is missing, so the !! below is reached only when
        // the array exists.
        for (i in 0 until (messages?.length() ?: 0)) {
            val m = messages!!.getJSONObject(i)
            Text("${csText(m, "author")}: ${csText(m, "text")}", color = TextMain, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
        }
        // Status chips edit the form's status only; the request itself changes when it is saved.
        CsChips(csStatuses, title, onTitleChange)
        CsField("Заметка оператора", subtitle, onSubtitleChange)
        Text("Напоминание: ${hint.ifBlank { "нет" }}", color = TextSoft, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
        // The whole row toggles the weekly flag. The checkbox has no handler of its own, so a tap
        // is not counted twice.
        Row(Modifier.toggleable(editable, onValueChange = onEditable), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(editable, null)
            Text("Каждую неделю", color = TextMain, fontSize = 13.sp)
        }
        CsButtons("Выбрать дату" to { onHint(true) }, "Убрать дату" to { onHint(false) }, "Сохранить заявку" to onSave)
        CsField("Ответ клиенту", label, onLabel)
        CsButtons("Ответить" to onAccept, "Обновить заявки" to onRetry, "Удалить заявку" to onCancel, "Закрыть" to onDismiss)
    }
}

/**
 * The selected client's services: its failed sign-ins, the list and the form of 8 fields (searchText = name, placeholder =
 * status, emptyText = period, actionLabel = monthly, footerText = discounted, badge = yearly, note, caption = notes);
 * onAdd starts a new one, onFooterClick saves, onClear deletes, onStart reloads, onStop resets the sign-in attempts.
 */
@Composable
fun csServicesCard(
    client: JSONObject, onAdd: () -> Unit, services: List<JSONObject>, selectedServiceId: Int, onSelect: (Int) -> Unit, searchText: String,
    onSearch: (String) -> Unit, placeholder: String, onPlaceholder: (String?) -> Unit, emptyText: String, onEmptyText: (String?) -> Unit,
    actionLabel: String, onActionLabel: (String?) -> Unit, footerText: String, onFooter: (String?) -> Unit, onFooterClick: () -> Unit,
    onClear: () -> Unit, badge: String, onBadge: (String?) -> Unit, note: String, onNote: (String?) -> Unit, caption: String,
    onCaption: (String?) -> Unit, onStart: () -> Unit, onStop: () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        CsTitle("Услуги: ${csText(client, "name")}")
        // optInt gives 0 when the client has no failed_logins value.
        Text("Неудачных входов: ${client.optInt("failed_logins")}", color = TextSoft, fontSize = 13.sp)
        CsButtons("Сбросить попытки входа" to onStop, "Обновить услуги" to onStart, "Новая услуга" to onAdd)
        // Capped at 220 dp because the list sits inside the page's vertical scroll, and a lazy
        // list there needs a bounded height.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 220.dp)) {
            // Items are keyed by service id. A tapped row's id reaches onSelect, with a null id
            // mapped to 0.
            @Suppress("UNCHECKED_CAST")
            items(services.size, key = ServicesItemsKey(csIdKey, services) as (Int) -> Any, contentType = CsServicesCardItemsContentType(ServicesItemsNullContentType, services)) { i ->
                CsServicesCardItemRow(services, selectedServiceId) { id -> onSelect(id ?: 0) }(this, i)
            }
        }
        CsField("Название", searchText, onSearch)
        CsField("Статус услуги", placeholder, onPlaceholder)
        CsField("Период", emptyText, onEmptyText)
        CsField("В месяц", actionLabel, onActionLabel)
        CsField("Со скидкой", footerText, onFooter)
        CsField("За год", badge, onBadge)
        CsField("Примечание", note, onNote)
        CsField("Заметки", caption, onCaption)
        CsButtons("Сохранить услугу" to onFooterClick, "Удалить услугу" to onClear)
    }
}

/**
 * All state lives here and is passed by reference into the helpers, which write their results back
 * into it. An empty token means signed out, and only the code form is shown.
 */
@Composable
fun NativeClientsServicesApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val api = remember { CsApi() }
    val token = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val user = remember { mutableStateOf<JSONObject?>(null) }
    val query = remember { mutableStateOf("") }
    val statusFilter = remember { mutableStateOf("") }
    val requests = remember { mutableStateOf(listOf<JSONObject>()) }
    val selectedRequestId = remember { mutableIntStateOf(0) }
    val requestStatus = remember { mutableStateOf("") }
    val operatorNote = remember { mutableStateOf("") }
    val replyText = remember { mutableStateOf("") }
    val reminderDate = remember { mutableStateOf("") }
    val reminderWeekly = remember { mutableStateOf(false) }
    val selectedClientId = remember { mutableIntStateOf(0) }
    val clientQuery = remember { mutableStateOf("") }
    val clients = remember { mutableStateOf(listOf<JSONObject>()) }
    val services = remember { mutableStateOf(listOf<JSONObject>()) }
    val selectedServiceId = remember { mutableIntStateOf(0) }
    val serviceName = remember { mutableStateOf("") }
    val serviceStatus = remember { mutableStateOf("") }
    val servicePeriod = remember { mutableStateOf("") }
    val serviceMonthly = remember { mutableStateOf("") }
    val serviceDiscounted = remember { mutableStateOf("") }
    val serviceYearly = remember { mutableStateOf("") }
    val serviceNote = remember { mutableStateOf("") }
    val serviceNotes = remember { mutableStateOf("") }

    // One job at a time: a tap while another runs is ignored.
    fun act(job: suspend () -> Unit) { if (!busy.value) scope.launch { job() } }
    // Each job reads token.value when it runs, not when the lambda is built, so the current token
    // is always the one sent.
    val refreshAllJob: suspend () -> Unit = {
        csWorkbenchRefresh(busy, api, token.value, user, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, clientQuery, clients, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, message)
    }
    val refreshRequestsJob: suspend () -> Unit = {
        refreshRequestsJob(busy, api, token.value, context, query, statusFilter, requests, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, message)
    }
    val refreshServicesJob: suspend () -> Unit = {
        refreshServicesAction(busy, api, token.value, selectedClientId, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, message)
    }
    // Runs through act, so a delete tapped while busy is ignored. The row's id is read when the
    // row is tapped.
    val onDeleteRequest: (JSONObject) -> Unit = { r ->
        act { deleteRequest(api, token.value, r.optInt("id"), busy, selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, context, query, statusFilter, requests, message) }
    }
    // Remembers the client before filling, so services reload only when the request belongs to
    // another client. A null request, from the card's close button, keeps the client and reloads
    // nothing.
    val onSelectRequest: (JSONObject?) -> Unit = { r ->
        val client = selectedClientId.intValue
        fillRequest(selectedRequestId, requestStatus, operatorNote, replyText, reminderDate, reminderWeekly, selectedClientId, r)
        if (selectedClientId.intValue != client) act(refreshServicesJob)
    }
    // Only fills the form, with no backend call; null gives a blank form for a new service.
    val onSelectService: (JSONObject?) -> Unit = { row ->
        fillService(selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, row)
    }
    // false clears the date. true opens a picker at the current date, or at today when the field
    // is blank or not a valid ISO date.
    val onPickDate: (Boolean) -> Unit = { pick ->
        if (!pick) reminderDate.value = "" else {
            val day = runCatching { LocalDate.parse(reminderDate.value) }.getOrElse { LocalDate.now() }
            // DatePickerDialog months run from 0 to 11, hence the -1 going in and the +1 coming
            // back: a picked month index of 4 is stored as month 5.
            DatePickerDialog(context, { _, y, m, d -> reminderDate.value = LocalDate.of(y, m + 1, d).toString() }, day.year, day.monthValue - 1, day.dayOfMonth).show()
        }
    }
    // A token opens the workbench and loads everything.
    LaunchedEffect(token.value) { if (token.value.isNotBlank()) refreshAllJob() }

    Column(Modifier.fillMaxSize().background(Color.White).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Клиенты + услуги", color = TextMain, fontSize = 22.sp, fontWeight = FontWeight.Black)
        // The loading row shows while busy is set, above the message line.
        if (busy.value) ComposableSingletonsMainActivityKt.loadingRow()
        if (message.value.isNotBlank()) Text(message.value, color = TextSoft, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp))
        if (token.value.isBlank()) {
            CsField("Код входа", code.value) { code.value = it }
            // On success csLoginByCode hands the token to the lambda, and the token's change
            // triggers the full load above.
            CsButtons("Войти" to { act { csLoginByCode(api, { token.value = it }, busy, message, code) } })
        } else {
            Text("Оператор: ${csText(user.value, "name")}", color = TextSoft, fontSize = 13.sp)
            CsButtons("Обновить всё" to { act(refreshAllJob) })

            CsTitle("Заявки")
            CsField("Поиск заявок", query.value) { query.value = it }
            // Changing the filter reloads at once, while a typed query waits for the find button.
            CsChips(csFilters, statusFilter.value) { statusFilter.value = it; act(refreshRequestsJob) }
            CsButtons("Найти заявки" to { act(refreshRequestsJob) })
            // Read once per composition, so the list, its keys and the detail card below all use
            // the same snapshot.
            val requestList = requests.value
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp)) {
                @Suppress("UNCHECKED_CAST")
                items(requestList.size, key = RequestsItemsKey(csIdKey, requestList) as (Int) -> Any, contentType = RequestsItemsContentType(RequestsItemsNullContentType, requestList)) { i ->
                    RequestItemContent(requestList, selectedRequestId.intValue, onSelectRequest, onDeleteRequest)(this, i)
                }
            }
            // The card shows only while the selected id matches a loaded request. When a reload
            // drops it, the card disappears, and fillRequest has already emptied the form.
            requestList.firstOrNull { it.optInt("id") == selectedRequestId.intValue }?.let { request ->
                val id = request.optInt("id")
                // Arguments follow csRequestDetailCard's order: status, note, weekly flag,
                // reminder date with its picker, save, reply text, close, delete, reply and
                // reload.
                CsRequestDetailCardLambda(
                    request, requestStatus.value, { requestStatus.value = it }, operatorNote.value, { operatorNote.value = it },
                    reminderWeekly.value, { reminderWeekly.value = it }, reminderDate.value, onPickDate,
                    { act { csWorkbenchSaveRequest(api, token.value, id, context, busy, requestStatus, operatorNote, reminderDate, reminderWeekly, requests, selectedRequestId, replyText, selectedClientId, message) } },
                    replyText.value, { replyText.value = it }, { onSelectRequest(null) }, { onDeleteRequest(request) },
                    { act { sendServiceReply(api, token.value, id, busy, replyText, requestStatus, requests, selectedRequestId, operatorNote, reminderDate, reminderWeekly, selectedClientId, message) } },
                    { act(refreshRequestsJob) }
                )()
            }

            CsTitle("Клиенты")
            CsField("Поиск клиентов", clientQuery.value) { clientQuery.value = it }
            // Searching clients also reloads services, since refreshClients may move the selection
            // to another client.
            CsButtons("Найти клиентов" to {
                act { refreshClientsAndServices(busy, api, token.value, clientQuery, clients, selectedClientId, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, message) }
            })
            val clientList = clients.value
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 220.dp)) {
                // Tapping a client selects it at once and then reloads its services through act.
                // The selection still changes when act skips the reload because a job is running.
                @Suppress("UNCHECKED_CAST")
                items(clientList.size, key = ClientsItemsKey(csIdKey, clientList) as (Int) -> Any, contentType = ClientsItemsContentType(ClientsItemsNullContentType, clientList)) { i ->
                    ClientItemContent(clientList, selectedClientId.intValue) { c -> selectedClientId.intValue = c.optInt("id"); act(refreshServicesJob) }(this, i)
                }
            }
            // As with requests, the services card shows only while the selected client is in the
            // loaded list.
            clientList.firstOrNull { it.optInt("id") == selectedClientId.intValue }?.let { client ->
                val clientId = client.optInt("id")
                // Service field callbacks take nullable strings and store an empty string for
                // null. The delete reads the selected service id at the moment of the tap.
                CsServicesCardLambda(
                    client, { onSelectService(null) }, services.value, selectedServiceId.intValue, { id -> onSelectService(services.value.firstOrNull { it.optInt("id") == id }) },
                    serviceName.value, { serviceName.value = it }, serviceStatus.value, { serviceStatus.value = it.orEmpty() },
                    servicePeriod.value, { servicePeriod.value = it.orEmpty() }, serviceMonthly.value, { serviceMonthly.value = it.orEmpty() },
                    serviceDiscounted.value, { serviceDiscounted.value = it.orEmpty() },
                    { act { saveServiceAction(api, token.value, clientId, busy, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, selectedServiceId, services, message) } },
                    { act { deleteService(api, token.value, selectedServiceId.intValue, busy, services, selectedServiceId, serviceName, serviceStatus, servicePeriod, serviceMonthly, serviceDiscounted, serviceYearly, serviceNote, serviceNotes, message) } },
                    serviceYearly.value, { serviceYearly.value = it.orEmpty() }, serviceNote.value, { serviceNote.value = it.orEmpty() },
                    serviceNotes.value, { serviceNotes.value = it.orEmpty() }, { act(refreshServicesJob) },
                    {
                        act {
                            // Both calls run inside one act job, so the reload always follows the
                            // reset.
                            csWorkbenchResetLoginAttempts(api, token.value, clientId, busy, message)
                            // The list shows the new count; a failed reload keeps the reset's message.
                            runCatching { refreshClients(api, token.value, clientQuery, clients, selectedClientId) }
                        }
                    }
                )()
            }
        }
    }
}
