package com.taldemex.cabinet

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONObject

/** Client of the clients + services backend. */
class CsApi {
    suspend fun loginByCode(code: String): JSONObject = CabinetBackend.json("POST", "/api/v1/auth/code", body = JSONObject().put("code", code))
    suspend fun me(token: String): JSONObject = CabinetBackend.json("GET", "/api/v1/cs/me", token)
    suspend fun serviceRequests(token: String, query: String, status: String): List<JSONObject> = TODO("issue 3")
    suspend fun clients(token: String, query: String): List<JSONObject> = TODO("issue 3")
    suspend fun clientServices(token: String, clientId: Int): List<JSONObject> = TODO("issue 3")
    suspend fun deleteServiceRequest(token: String, id: Int): JSONObject = TODO("issue 3")
    suspend fun deleteClientService(token: String, id: Int): List<JSONObject> = TODO("issue 3")
    suspend fun resetClientLoginAttempts(token: String, id: Int): JSONObject = TODO("issue 3")
    suspend fun patchClientService(token: String, id: Int, payload: JSONObject): List<JSONObject> = TODO("issue 3")
    suspend fun createClientService(token: String, clientId: Int, payload: JSONObject): List<JSONObject> = TODO("issue 3")
    suspend fun sendServiceRequestMessage(token: String, id: Int, text: String, status: String): JSONObject = TODO("issue 3")
    suspend fun patchServiceRequest(token: String, id: Int, status: String, note: String, reminderDate: String, weekly: Boolean): JSONObject = TODO("issue 3")
}

fun csText(json: JSONObject?, key: String): String = if (json == null || json.isNull(key)) "" else json.optString(key)

suspend fun refreshClients(api: CsApi, token: String, clientQuery: MutableState<String>, clients: MutableState<List<JSONObject>>, selectedClientId: MutableIntState) {
    TODO("issue 3")
}

suspend fun refreshServices(
    api: CsApi, token: String, selectedClientId: MutableIntState, services: MutableState<List<JSONObject>>, selectedServiceId: MutableIntState,
    serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>, serviceMonthly: MutableState<String>,
    serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>, serviceNotes: MutableState<String>
) {
    TODO("issue 3")
}

suspend fun refreshRequests(
    api: CsApi, token: String, context: Context, query: MutableState<String>, statusFilter: MutableState<String>, requests: MutableState<List<JSONObject>>,
    selectedRequestId: MutableIntState, requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>,
    reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>, selectedClientId: MutableIntState
) {
    TODO("issue 3")
}

fun fillRequest(
    selectedRequestId: MutableIntState, requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>,
    reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>, selectedClientId: MutableIntState, request: JSONObject?
) {
    TODO("issue 3")
}

fun fillService(
    selectedServiceId: MutableIntState, serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>, serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>, row: JSONObject?
) {
    TODO("issue 3")
}

fun csServicePayload(name: String, status: String, period: String, monthly: String, discounted: String, yearly: String, note: String, notes: String): JSONObject = TODO("issue 3")

fun csScheduleRequestReminder(context: Context, request: JSONObject) {
    TODO("issue 3")
}

suspend fun csWorkbenchRefreshAll(
    api: CsApi, token: String, user: MutableState<JSONObject?>, context: Context,
    query: MutableState<String>, statusFilter: MutableState<String>, requests: MutableState<List<JSONObject>>, selectedRequestId: MutableIntState,
    requestStatus: MutableState<String>, operatorNote: MutableState<String>, replyText: MutableState<String>, reminderDate: MutableState<String>, reminderWeekly: MutableState<Boolean>,
    selectedClientId: MutableIntState, clientQuery: MutableState<String>, clients: MutableState<List<JSONObject>>, services: MutableState<List<JSONObject>>,
    selectedServiceId: MutableIntState, serviceName: MutableState<String>, serviceStatus: MutableState<String>, servicePeriod: MutableState<String>,
    serviceMonthly: MutableState<String>, serviceDiscounted: MutableState<String>, serviceYearly: MutableState<String>, serviceNote: MutableState<String>,
    serviceNotes: MutableState<String>
) {
    TODO("issue 3")
}

@Composable
fun CsClientRow(client: JSONObject, selected: Boolean, onSelect: (JSONObject) -> Unit) {
    Text(csText(client, "name"))
}

@Composable
fun CsRequestRow(request: JSONObject, selected: Boolean, onSelect: (JSONObject) -> Unit, onDelete: (JSONObject) -> Unit) {
    Text(csText(request, "title"))
}

@Composable
fun CsServiceRow(service: JSONObject, selected: Boolean, onSelect: (Int?) -> Unit) {
    Text(csText(service, "name"))
}

@Composable
fun csRequestDetailCard(
    request: JSONObject, title: String, onTitleChange: (String) -> Unit, subtitle: String, onSubtitleChange: (String) -> Unit, editable: Boolean,
    onEditable: (Boolean) -> Unit, hint: String, onHint: (Boolean) -> Unit, onSave: () -> Unit, label: String, onLabel: (String) -> Unit,
    onDismiss: () -> Unit, onCancel: () -> Unit, onAccept: () -> Unit, onRetry: () -> Unit
) {
    Text(title)
}

@Composable
fun csServicesCard(
    client: JSONObject, onAdd: () -> Unit, services: List<JSONObject>, selectedServiceId: Int, onSelect: (Int) -> Unit, searchText: String,
    onSearch: (String) -> Unit, placeholder: String, onPlaceholder: (String?) -> Unit, emptyText: String, onEmptyText: (String?) -> Unit,
    actionLabel: String, onActionLabel: (String?) -> Unit, footerText: String, onFooter: (String?) -> Unit, onFooterClick: () -> Unit,
    onClear: () -> Unit, badge: String, onBadge: (String?) -> Unit, note: String, onNote: (String?) -> Unit, caption: String,
    onCaption: (String?) -> Unit, onStart: () -> Unit, onStop: () -> Unit
) {
    Text(csText(client, "name"))
}

@Composable
fun NativeClientsServicesApp() {
    Text("Клиенты + услуги")
}
