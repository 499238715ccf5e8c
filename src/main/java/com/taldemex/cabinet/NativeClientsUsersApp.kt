/*
 * Shows a sign-in by code and, once a token is held, a list of clients that can be refreshed,
 * selected, ticked, deleted singly or in bulk, and have their login attempts reset. CuApi sends
 * each request through CabinetBackend with the token. cuRun wraps every network call, so busy
 * shows a wait line and disables commands, and a thrown exception's text lands in message.
 * NativeClientsUsersApp owns all state and hands token, busy and message to CuScreen, which hides
 * the content while the token is blank.
 */
package com.taldemex.cabinet

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Client of the clients + users backend. */
class CuApi {
    /**
     * Each call passes the token on; the per-client calls put the integer id straight into the
     * path.
     */
    suspend fun clients(token: String): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/cu/clients", token)
    suspend fun deleteClient(token: String, id: Int): JSONObject = CabinetBackend.json("DELETE", "/api/v1/cu/clients/$id", token)
    suspend fun resetLoginAttempts(token: String, id: Int): JSONObject = CabinetBackend.json("POST", "/api/v1/cu/clients/$id/reset-login-attempts", token)
}

/** Runs [work] with [busy] on; a failure's text goes to [message]. */
internal suspend fun cuRun(busy: MutableState<Boolean>, message: MutableState<String>, work: suspend () -> Unit) {
    // busy is cleared in finally, so it ends false whether work returns or throws; message is not
    // cleared on success, so an old error stays until replaced.
    busy.value = true
    try {
        work()
    } catch (e: Exception) {
        message.value = e.message ?: "Ошибка"
    } finally {
        busy.value = false
    }
}

/** The admin apps' sign-in by code (csLoginByCode), then [content] once a token is held. */
@Composable
internal fun CuScreen(title: String, token: MutableState<String>, busy: MutableState<Boolean>, message: MutableState<String>, content: @Composable ColumnScope.() -> Unit) {
    val scope = rememberCoroutineScope()
    val code = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Text(title, color = TextMain, fontSize = 20.sp, fontWeight = FontWeight.Black)
        // A blank token keeps the sign-in form. The button's callback writes its argument into
        // token, which reruns the token-keyed LaunchedEffect in NativeClientsUsersApp. The button
        // is disabled while busy, so a second sign-in can't start.
        if (token.value.isBlank()) {
            OutlinedTextField(code.value, { code.value = it }, Modifier.fillMaxWidth().testTag("code"), label = { Text("Код входа") }, singleLine = true)
            Button({ scope.launch { csLoginByCode(CsApi(), { token.value = it }, busy, message, code) } }, enabled = !busy.value) { Text("Войти") }
        } else {
            content()
        }
        if (busy.value) Text("Подождите...", color = TextMuted, fontSize = 12.sp)
        if (message.value.isNotBlank()) Text(message.value, color = TextSoft, fontSize = 12.sp, modifier = Modifier.testTag("message"))
    }
}

/** A small text command of the admin rows. */
@Composable
internal fun CuLink(text: String, tag: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Disabled links are muted and ignore clicks; the padding sits inside clickable, so the touch
    // area includes it.
    Text(text, color = if (enabled) RemoteBlue else TextMuted, fontSize = 13.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.testTag(tag).clickable(enabled = enabled, onClick = onClick).padding(6.dp))
}

/**
 * Tinted when selected. Tapping the row selects, the checkbox toggles and the link deletes, and
 * each callback receives the whole client object; a missing failed_logins shows as 0, the optInt
 * default.
 */
@Composable
fun CuClientRow(client: JSONObject, selected: Boolean, checked: Boolean, onSelect: (Any?) -> Unit, onToggle: (Any?) -> Unit, onDelete: (Any?) -> Unit) {
    val id = client.optInt("id")
    Row(Modifier.fillMaxWidth().background(if (selected) Gold.copy(alpha = 0.25f) else Color.Transparent).clickable { onSelect(client) },
        verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, { onToggle(client) }, Modifier.testTag("tick-$id"))
        Column(Modifier.weight(1f)) {
            Text(csText(client, "name"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("${csText(client, "email")} · неудачных входов: ${client.optInt("failed_logins")}", color = TextSoft, fontSize = 11.sp)
        }
        CuLink("Удалить", "delete-$id") { onDelete(client) }
    }
}

@Composable
fun NativeClientsUsersApp() {
    val api = remember { CuApi() }
    val scope = rememberCoroutineScope()
    val token = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    var clients by remember { mutableStateOf(listOf<JSONObject>()) }
    // 0 means no selection; a client without an id field also reads as 0 through optInt, so it
    // can't be picked for a reset.
    var selectedId by remember { mutableIntStateOf(0) }
    var checked by remember { mutableStateOf(setOf<Int>()) }

    // Replaces the list, then drops ticks and the selection for ids no longer returned, e.g.
    // checked {3, 5} with ids {3, 4} becomes {3}.
    suspend fun refresh() {
        clients = api.clients(token.value)
        val ids = clients.map { it.optInt("id") }.toSet()
        checked = checked intersect ids
        if (selectedId !in ids) selectedId = 0
    }
    // The finally reloads the list even when a deletion throws, so rows already deleted disappear;
    // cuRun then shows the error instead of the count.
    fun delete(ids: Set<Int>) = scope.launch {
        cuRun(busy, message) {
            try {
                ids.forEach { api.deleteClient(token.value, it) }
                message.value = "Удалено клиентов: ${ids.size}."
            } finally {
                refresh()
            }
        }
    }
    // Keyed on the token, so it reruns after each sign-in; a blank token skips the load.
    LaunchedEffect(token.value) { if (token.value.isNotBlank()) cuRun(busy, message) { refresh() } }

    CuScreen("Клиенты + пользователи", token, busy, message) {
        Row {
            CuLink("Обновить", "refresh", !busy.value) { scope.launch { cuRun(busy, message) { refresh() } } }
            CuLink("Удалить отмеченные (${checked.size})", "delete-checked", !busy.value && checked.isNotEmpty()) { delete(checked) }
        }
        CuLink("Сбросить попытки входа", "reset", !busy.value && selectedId != 0) {
            scope.launch {
                // The reload runs in its own cuRun after the reset call returns, so the shown
                // failed-login counts update.
                CuResetLoginAttempts(api, token.value, selectedId, busy, message)()
                cuRun(busy, message) { refresh() }
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Keys are client ids, which LazyColumn requires to be unique. The callbacks cast
            // their argument to JSONObject, so it must be the client, as CuClientRow passes; the
            // toggle removes a ticked id and adds an unticked one.
            items(clients.size, key = { clients[it].optInt("id") }) { i ->
                CuClientRowItem(clients, selectedId, checked,
                    { selectedId = (it as JSONObject).optInt("id") },
                    { val id = (it as JSONObject).optInt("id"); checked = if (id in checked) checked - id else checked + id },
                    { delete(setOf((it as JSONObject).optInt("id"))) })(this, i)
            }
        }
    }
}
