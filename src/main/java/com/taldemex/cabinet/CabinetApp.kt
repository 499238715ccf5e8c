/*
 * Provides two Compose screens on top of MyGksApi, a thin wrapper over CabinetBackend calls.
 * CabinetApp signs in with a code, loads the cabinet and lets the user pick a remote mode, search,
 * delete QR links and clear redirects. NativeBgwModerationApp lists publications, comments,
 * messages and polls, and can edit or delete the first two. Each screen keeps its token in its own
 * SharedPreferences file and runs backend calls through a BackendJob, which drives a busy row and
 * a message; every change is followed by a reload. Deep-link handlers store a returned token or
 * DEF code in the cabinet's prefs and bump a shared counter, and an effect in CabinetApp keyed on
 * that counter picks the value up.
 */
package com.taldemex.cabinet

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The constant's name is what gets stored under "remote_mode"; title is only displayed. Renaming a
 * constant leaves the stored name unmatched, and the screen falls back to Tv.
 */
enum class MyGksRemoteMode(val title: String) { Tv("TV"), Box("ТВ-приставка"), Shield("DEF Shield") }

/** Client of the cabinet and moderation backend. */
object MyGksApi {
    /**
     * The code is trimmed before sending. A reply without access_token makes getString throw
     * JSONException.
     */
    suspend fun signIn(code: String): String =
        CabinetBackend.json("POST", "/api/v1/auth/code", body = JSONObject().put("code", code.trim())).getString("access_token")
    suspend fun cabinet(token: String): JSONObject = CabinetBackend.json("GET", "/api/v1/cabinet", token)
    /**
     * URLEncoder uses form encoding, so the query "a b" is sent as q=a+b.
     */
    suspend fun search(token: String, query: String): List<JSONObject> =
        CabinetBackend.list("GET", "/api/v1/cabinet/search?q=" + URLEncoder.encode(query, "UTF-8"), token)
    suspend fun deleteQrLink(token: String, id: Int): JSONObject = CabinetBackend.json("DELETE", "/api/v1/cabinet/qr-links/$id", token)
    suspend fun deleteRedirects(token: String): JSONObject = CabinetBackend.json("DELETE", "/api/v1/cabinet/redirects", token)
    suspend fun moderation(token: String): JSONObject = CabinetBackend.json("GET", "/api/v1/moderation", token)
    /**
     * kind becomes a path segment; the moderation screen passes "publications" or "comments".
     */
    suspend fun editModerated(token: String, kind: String, id: Int, text: String): JSONObject =
        CabinetBackend.json("PUT", "/api/v1/moderation/$kind/$id", token, JSONObject().put("text", text))
    suspend fun deleteModerated(token: String, kind: String, id: Int): JSONObject = CabinetBackend.json("DELETE", "/api/v1/moderation/$kind/$id", token)
}

/** The DEF models of the last loaded cabinet. */
private val myGksModelLines = mutableStateOf(emptyList<String>())

/** Counts the auth returns taken, so an open cabinet signs in with what the last one stored. */
private val myGksAuthReturns = mutableIntStateOf(0)

/**
 * This reads Compose state, so composables that call it recompose when a cabinet load replaces the
 * model list.
 */
fun gksShieldModelLines(): List<String> = myGksModelLines.value

/**
 * Return links of the cabinet's sign-ins: acmecabinet://auth/social?token=… carries an access
 * token, acmecabinet://auth/def?code=… a one-time DEF OAuth code. The value is kept in the
 * cabinet's prefs under the parameter's name.
 */
private fun myGksStoreAuthReturn(activity: Activity, intent: Intent, path: String, parameter: String): Boolean {
    // An intent without data is not an auth return, and nothing is stored.
    val uri = intent.data ?: return false
    if (uri.scheme != "acmecabinet" || uri.host != "auth" || uri.path != path) return false
    // A blank or missing parameter returns false, so an empty value never overwrites a stored one.
    val value = uri.getQueryParameter(parameter)?.trim()?.ifEmpty { null } ?: return false
    // This writes to the same "my_gks" file that CabinetApp reads "token" and "code" from.
    activity.getSharedPreferences("my_gks", Context.MODE_PRIVATE).edit().putString(parameter, value).apply()
    // The counter is the LaunchedEffect key in CabinetApp, so each stored return re-runs that
    // effect while the cabinet is composed.
    myGksAuthReturns.intValue++
    return true
}

fun myGksStoreSocialAuthReturn(activity: Activity, intent: Intent): Boolean = myGksStoreAuthReturn(activity, intent, "/social", "token")

fun myGksStoreDefOAuthReturn(activity: Activity, intent: Intent): Boolean = myGksStoreAuthReturn(activity, intent, "/def", "code")

/**
 * The outer padding comes before clip, so it spaces cards apart; the inner 14 dp sits inside the
 * rounded background.
 */
private fun Modifier.card(color: Color = Color.White) =
    fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(16.dp)).background(color).padding(14.dp)

/**
 * A null object or a missing key gives an empty list. An entry that is not an object makes
 * getJSONObject throw.
 */
private fun JSONObject?.rows(key: String): List<JSONObject> =
    this?.optJSONArray(key)?.let { array -> List(array.length()) { array.getJSONObject(it) } }.orEmpty()

/** Busy flag and message of one screen; [run] launches a backend job with both shown. */
private class BackendJob(val scope: CoroutineScope) {
    val busy = mutableStateOf(false)
    val message = mutableStateOf("")
    // Each run clears the old message first and launches its own coroutine; cuRun receives both
    // states along with the block.
    fun run(block: suspend () -> Unit) = scope.launch {
        message.value = ""
        cuRun(busy, message, block)
    }
}

@Composable
private fun CodeSignIn(code: MutableState<String>, job: BackendJob, onSignIn: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(code.value, { code.value = it }, Modifier.weight(1f), label = { Text("Код входа") }, singleLine = true)
        // The sign-in button is disabled while a job is busy.
        TextButton(onClick = onSignIn, enabled = !job.busy.value) { Text("Войти") }
    }
}

/**
 * The loading row and the message are lazy items, so they appear in the list just under the title.
 */
private fun LazyListScope.jobState(job: BackendJob) {
    if (job.busy.value) item { ComposableSingletonsMainActivityKt.loadingRow() }
    if (job.message.value.isNotEmpty()) item { Text(job.message.value, color = Red, fontSize = 12.sp) }
}

@Composable
fun CabinetApp() {
    val s = ComposableSingletonsMainActivityKt
    // This is the same preferences file the deep-link handlers write to.
    val prefs = LocalContext.current.getSharedPreferences("my_gks", Context.MODE_PRIVATE)
    val scope = rememberCoroutineScope()
    val job = remember { BackendJob(scope) }
    val token = remember { mutableStateOf(prefs.getString("token", null)) }
    val code = remember { mutableStateOf("") }
    val cabinet = remember { mutableStateOf<JSONObject?>(null) }
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(emptyList<JSONObject>()) }
    val deleteQr = remember { mutableStateOf<JSONObject?>(null) }
    val deleteRedirects = remember { mutableStateOf(false) }
    // A missing or unknown stored name falls back to Tv. The effect below stores the mode on the
    // first composition and after every change.
    val mode = remember { mutableStateOf(MyGksRemoteMode.entries.firstOrNull { it.name == prefs.getString("remote_mode", null) } ?: MyGksRemoteMode.Tv) }
    LaunchedEffect(mode.value) { prefs.edit().putString("remote_mode", mode.value.name).apply() }

    // Without a token, load returns before any request. A cabinet without def_models makes
    // getJSONArray throw, and then cabinet stays as it was. Model lines are set before the
    // cabinet, so both update in the same load.
    suspend fun load() {
        val loaded = MyGksApi.cabinet(token.value ?: return)
        myGksModelLines.value = loaded.getJSONArray("def_models").let { array -> List(array.length()) { array.getString(it) } }
        cabinet.value = loaded
    }
    // The token is saved before load runs, so it survives a failed cabinet load.
    fun signIn(withCode: String) = job.run {
        token.value = MyGksApi.signIn(withCode).also { prefs.edit().putString("token", it).apply() }
        load()
    }
    // Runs at start and after each auth return: a returned DEF code is exchanged for a token,
    // a returned or saved token loads the cabinet.
    LaunchedEffect(myGksAuthReturns.intValue) {
        val returnedCode = prefs.getString("code", null)
        if (returnedCode != null) {
            // The code is removed before the exchange starts, so each returned code is tried only
            // once, even if the exchange fails.
            prefs.edit().remove("code").apply()
            signIn(returnedCode)
        } else {
            // The token is re-read from prefs because a social return writes a new token there,
            // not into this state.
            token.value = prefs.getString("token", null)
            if (token.value != null) job.run { load() }
        }
    }
    // t is empty only before sign-in, and every action that uses it is rendered only after a
    // cabinet has loaded, which needs a token.
    val t = token.value.orEmpty()
    val data = cabinet.value
    // rows() accepts a null cabinet, so these lists are simply empty before the first load.
    val qrLinks = data.rows("qr_links")
    val redirects = data.rows("redirects")
    val operations = data.rows("operations")
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFFF3F6F8)).padding(horizontal = 16.dp)) {
        item {
            Row(Modifier.padding(top = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Кабинет", Modifier.weight(1f), color = TextMain, fontSize = 24.sp, fontWeight = FontWeight.Black)
                // Refresh is offered only after a successful load and is disabled while a job
                // runs.
                if (data != null) TextButton(onClick = { job.run { load() } }, enabled = !job.busy.value) { Text("Обновить") }
            }
        }
        jobState(job)
        if (data == null) {
            item { CodeSignIn(code, job) { signIn(code.value) } }
            // Returning here stops adding items, so before a load the list shows only the title,
            // the job state and the code field.
            return@LazyColumn
        }
        item {
            Column(Modifier.card()) {
                s.cabinetStatusHeader()
                Text(data.optString("status"), Modifier.padding(top = 8.dp), color = TextMain, fontSize = 12.sp)
            }
        }
        item {
            Column(Modifier.card(RemotePanel)) {
                Text("Режим пульта: ${mode.value.title}", color = RemoteText, fontSize = 14.sp, fontWeight = FontWeight.Black)
                val modes = MyGksRemoteMode.entries
                LazyRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The modes are keyed by enum name; a mode chip changes mode, which the effect
                    // above then persists.
                    items(count = modes.size, key = MyGksItemKey({ it.name }, modes), contentType = MyGksItemContentType(MyGksItemNullContentType, modes)) { i ->
                        MyGksItemContent(modes, mode)(this, i)
                    }
                }
            }
        }
        item { Column(Modifier.card()) { s.defModels() } }
        item {
            Column(Modifier.card()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(query.value, { query.value = it }, Modifier.weight(1f), label = { Text("Поиск") }, singleLine = true)
                    TextButton(onClick = { job.run { results.value = MyGksApi.search(t, query.value) } }) { Text("Найти") }
                }
                // The empty text also shows before any search has run, since results start empty.
                if (results.value.isEmpty()) Column(Modifier.padding(top = 6.dp), content = s.searchResultsEmpty)
                results.value.forEach { Text(it.optString("title"), Modifier.padding(top = 6.dp), color = TextMain, fontSize = 13.sp) }
            }
        }
        item {
            Column(Modifier.card()) {
                Text("QR ссылки", color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Black)
                if (qrLinks.isEmpty()) Column(content = s.qrLinksEmpty)
                qrLinks.forEach { link ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(link.optString("title"), color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Text(link.optString("url"), color = TextSoft, fontSize = 11.sp)
                        }
                        // Storing the link opens the confirmation dialog below; the link's id is
                        // read only after the user confirms.
                        TextButton(onClick = { deleteQr.value = link }) { Text("Удалить ссылку", color = Red) }
                    }
                }
                Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("Редиректы", Modifier.weight(1f), color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    // The clear button appears only when there are redirects to clear.
                    if (redirects.isNotEmpty()) TextButton(onClick = { deleteRedirects.value = true }) { Text("Очистить редиректы", color = Red) }
                }
                redirects.forEach { Text("${it.optString("from")} → ${it.optString("to")}", color = TextSoft, fontSize = 12.sp) }
            }
        }
        item { Text("Операции", Modifier.padding(top = 8.dp), color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Black) }
        if (operations.isEmpty()) item(content = s.operationsEmpty)
        // These rows have no keys, so Compose tracks them by position.
        items(operations.size) { i ->
            Row(Modifier.padding(8.dp)) {
                Text(operations[i].optString("title"), Modifier.weight(1f), color = TextMain, fontSize = 13.sp)
                Text(operations[i].optString("amount"), color = TextSoft, fontSize = 13.sp)
            }
        }
        item { Column(Modifier.card()) { s.financeNotice() } }
    }
    // The dialog state is cleared before the job starts, so the dialog closes at once. The reload
    // after deleting refreshes the list; a link without "id" makes getInt throw inside the job.
    deleteQr.value?.let { link ->
        AlertDialog(
            onDismissRequest = { deleteQr.value = null },
            confirmButton = {
                TextButton(onClick = {
                    deleteQr.value = null
                    job.run { MyGksApi.deleteQrLink(t, link.getInt("id")); load() }
                }, content = s.deleteQrLinkConfirmText)
            },
            dismissButton = { TextButton(onClick = { deleteQr.value = null }, content = s.deleteQrLinkCancelText) },
            title = s.deleteQrLinkTitle
        )
    }
    // This follows the same order as the QR dialog: close first, then delete all redirects and
    // reload.
    if (deleteRedirects.value) {
        AlertDialog(
            onDismissRequest = { deleteRedirects.value = false },
            confirmButton = {
                TextButton(onClick = {
                    deleteRedirects.value = false
                    job.run { MyGksApi.deleteRedirects(t); load() }
                }, content = s.deleteRedirectsConfirmText)
            },
            dismissButton = { TextButton(onClick = { deleteRedirects.value = false }, content = s.deleteRedirectsCancelText) },
            title = s.deleteRedirectsTitle
        )
    }
}

/** A publication or comment with its edit/delete menu; editing shows the text in a field. */
@Composable
private fun ModeratedRow(record: JSONObject, editLabel: @Composable () -> Unit, deleteLabel: @Composable () -> Unit, onEdit: (String) -> Unit, onDelete: () -> Unit) {
    // draft null means view mode; a non-null draft means edit mode and holds the edited text.
    val menu = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf<String?>(null) }
    Column(Modifier.card()) {
        Text(record.optString("author"), color = TextSoft, fontSize = 11.sp)
        val text = draft.value
        if (text == null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(record.optString("text"), Modifier.weight(1f), color = TextMain, fontSize = 13.sp)
                Box {
                    TextButton(onClick = { menu.value = true }) { Text("⋮", color = TextMain) }
                    DropdownMenu(menu.value, { menu.value = false }) {
                        // Editing starts from the record's current text.
                        DropdownMenuItem(text = editLabel, onClick = { menu.value = false; draft.value = record.optString("text") })
                        DropdownMenuItem(text = deleteLabel, onClick = { menu.value = false; onDelete() })
                    }
                }
            }
        } else {
            OutlinedTextField(text, { draft.value = it }, Modifier.fillMaxWidth())
            Row {
                // The draft is handed to onEdit, and edit mode ends right away without waiting for
                // the backend job.
                TextButton(onClick = { onEdit(text); draft.value = null }) { Text("Сохранить") }
                TextButton(onClick = { draft.value = null }) { Text("Отмена") }
            }
        }
    }
}

/**
 * Adds a title, then either the empty item or one item per row, in list order.
 */
private fun LazyListScope.moderationList(title: String, rows: List<JSONObject>, empty: @Composable LazyItemScope.() -> Unit, row: @Composable (JSONObject) -> Unit) {
    item { Text(title, Modifier.padding(top = 10.dp), color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Black) }
    if (rows.isEmpty()) item(content = empty)
    items(rows.size) { row(rows[it]) }
}

@Composable
fun NativeBgwModerationApp() {
    val s = ComposableSingletonsMainActivityKt
    // This screen uses its own "bgw_moderation" file, so its token is separate from the cabinet's,
    // and deep-link returns never reach it.
    val prefs = LocalContext.current.getSharedPreferences("bgw_moderation", Context.MODE_PRIVATE)
    val scope = rememberCoroutineScope()
    val job = remember { BackendJob(scope) }
    val token = remember { mutableStateOf(prefs.getString("token", null)) }
    val code = remember { mutableStateOf("") }
    val data = remember { mutableStateOf<JSONObject?>(null) }
    suspend fun load() {
        data.value = MyGksApi.moderation(token.value ?: return)
    }
    // Loads once on entry, and only when a token was saved earlier.
    LaunchedEffect(Unit) { if (token.value != null) job.run { load() } }
    val t = token.value.orEmpty()
    // Both actions take the record's "id", run as a backend job and reload all lists afterwards.
    fun edit(kind: String, record: JSONObject, text: String) = job.run { MyGksApi.editModerated(t, kind, record.getInt("id"), text); load() }
    fun delete(kind: String, record: JSONObject) = job.run { MyGksApi.deleteModerated(t, kind, record.getInt("id")); load() }
    val lists = data.value
    LazyColumn(Modifier.fillMaxSize().background(Color(0xFFF3F6F8)).padding(horizontal = 16.dp)) {
        item { Text("ACM модерация", Modifier.padding(top = 16.dp), color = TextMain, fontSize = 24.sp, fontWeight = FontWeight.Black) }
        jobState(job)
        if (lists == null) {
            item {
                CodeSignIn(code, job) {
                    job.run {
                        // The token from sign-in is stored only in the moderation prefs.
                        token.value = MyGksApi.signIn(code.value).also { prefs.edit().putString("token", it).apply() }
                        load()
                    }
                }
            }
            return@LazyColumn
        }
        // Only publications and comments get edit and delete menus; messages and polls below are
        // read-only lines.
        moderationList("Публикации", lists.rows("publications"), s.publicationsEmpty) { record ->
            ModeratedRow(record, s.publicationEditText, s.publicationDeleteText, { edit("publications", record, it) }) { delete("publications", record) }
        }
        moderationList("Комментарии", lists.rows("comments"), s.commentsEmpty) { record ->
            ModeratedRow(record, s.commentEditText, s.commentDeleteText, { edit("comments", record, it) }) { delete("comments", record) }
        }
        moderationList("Сообщения", lists.rows("messages"), s.messagesEmpty) { message ->
            Text("${message.optString("author")}: ${message.optString("text")}", Modifier.padding(8.dp), color = TextMain, fontSize = 13.sp)
        }
        moderationList("Опросы", lists.rows("polls"), s.pollsEmpty) { poll ->
            Text("${poll.optString("question")} · голосов: ${poll.optInt("votes")}", Modifier.padding(8.dp), color = TextMain, fontSize = 13.sp)
        }
    }
}
