package com.taldemex.cabinet

import android.content.Context
import android.os.Environment
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Client of the VPN data: nodes and the clients' profiles. */
class VpnApi {
    suspend fun nodes(token: String): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/vpn/nodes", token)
    suspend fun profiles(token: String): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/vpn/profiles", token)
    suspend fun setPaused(token: String, id: Int, paused: Boolean): JSONObject =
        CabinetBackend.json("POST", "/api/v1/vpn/profiles/$id/" + if (paused) "pause" else "resume", token)
    suspend fun config(token: String, id: Int): JSONObject = CabinetBackend.json("GET", "/api/v1/vpn/profiles/$id/config", token)
    suspend fun deleteProfile(token: String, id: Int): JSONObject = CabinetBackend.json("DELETE", "/api/v1/vpn/profiles/$id", token)
}

/** Saves a profile's config text where the user can open it; returns the file. */
fun saveVpnConfig(context: Context, fileName: String, config: String): File {
    val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
    return File(dir.apply { mkdirs() }, fileName.replace(Regex("[^\\w.-]"), "_")).apply { writeText(config) }
}

fun clientVpnState(client: JSONObject, profiles: List<JSONObject>): String {
    val own = profiles.filter { it.optInt("client_id") == client.optInt("id") }
    return when {
        own.isEmpty() -> "нет профилей"
        own.any { it.optString("status") == "active" } -> "активен"
        else -> "на паузе"
    }
}

@Composable
fun ClientRow(client: JSONObject, profiles: List<JSONObject>, selected: Boolean, vpnState: String, onSelect: () -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().background(if (selected) Gold.copy(alpha = 0.25f) else Color.Transparent).clickable(onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(csText(client, "name"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("VPN: $vpnState · профилей: ${profiles.size}", color = TextSoft, fontSize = 11.sp)
        }
        CuLink("Удалить", "delete-client-${client.optInt("id")}", onClick = onDelete)
    }
}

@Composable
fun VpnProfileRow(
    profile: JSONObject, node: JSONObject?, selected: Boolean, checked: Boolean, onSelect: () -> Unit, onToggleSelect: () -> Unit,
    onPauseResume: () -> Unit, onDownload: () -> Unit, onDelete: () -> Unit
) {
    val id = profile.optInt("id")
    val active = profile.optString("status") == "active"
    Row(Modifier.fillMaxWidth().background(if (selected) Gold.copy(alpha = 0.25f) else Color.Transparent).clickable(onClick = onSelect),
        verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked, { onToggleSelect() }, Modifier.testTag("tick-$id"))
        Column(Modifier.weight(1f)) {
            Text(csText(profile, "name"), color = TextMain, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text("${if (active) "активен" else "на паузе"} · узел: ${node?.let { "${csText(it, "name")} (${csText(it, "host")})" } ?: "—"}",
                color = TextSoft, fontSize = 11.sp, modifier = Modifier.testTag("state-$id"))
            Row {
                CuLink(if (active) "Пауза" else "Возобновить", "pause-$id", onClick = onPauseResume)
                CuLink("Скачать", "download-$id", onClick = onDownload)
                CuLink("Удалить", "delete-$id", onClick = onDelete)
            }
        }
    }
}

@Composable
fun NativeVpnAdminApp() {
    val api = remember { VpnApi() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val token = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    var clients by remember { mutableStateOf(listOf<JSONObject>()) }
    var nodes by remember { mutableStateOf(listOf<JSONObject>()) }
    var profiles by remember { mutableStateOf(listOf<JSONObject>()) }
    var selectedClientId by remember { mutableIntStateOf(0) }
    var selectedProfileId by remember { mutableIntStateOf(0) }
    var checked by remember { mutableStateOf(setOf<Int>()) }

    suspend fun refresh() {
        clients = CuApi().clients(token.value)
        nodes = api.nodes(token.value)
        profiles = api.profiles(token.value)
        checked = checked intersect profiles.map { it.optInt("id") }.toSet()
        if (clients.none { it.optInt("id") == selectedClientId }) selectedClientId = clients.firstOrNull()?.optInt("id") ?: 0
    }
    fun launchWork(work: suspend () -> Unit) = scope.launch { cuRun(busy, message, work) }
    fun deleteProfiles(ids: Set<Int>) = launchWork {
        try {
            ids.forEach { api.deleteProfile(token.value, it) }
            message.value = "Удалено профилей: ${ids.size}."
        } finally {
            refresh()
        }
    }
    LaunchedEffect(token.value) { if (token.value.isNotBlank()) cuRun(busy, message) { refresh() } }

    val own = profiles.filter { it.optInt("client_id") == selectedClientId }
    CuScreen("Клиенты + VPN", token, busy, message) {
        LazyColumn(Modifier.weight(1f)) {
            items(clients.size, key = @Suppress("UNCHECKED_CAST") (ClientPickerKeyIndex({ (it as JSONObject).optInt("id") }, clients) as (Int) -> Any),
                contentType = ClientPickerContentTypeIndex(ClientPickerNullContentType, clients)) { i ->
                ClientPickerItemContent(clients, { id -> profiles.filter { it.optInt("client_id") == id } }, selectedClientId,
                    { selectedClientId = (it as JSONObject).optInt("id"); checked = emptySet() },
                    { c -> launchWork {
                        CuApi().deleteClient(token.value, (c as JSONObject).optInt("id"))
                        message.value = "Клиент удалён."
                        refresh()
                    } }).invoke(this, i)
            }
        }
        Row {
            Text("Профили клиента", color = TextMain, fontSize = 15.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
            CuLink("Удалить отмеченные (${checked.size})", "delete-checked", !busy.value && checked.isNotEmpty()) { deleteProfiles(checked) }
        }
        if (own.isEmpty()) Text("У клиента нет VPN-профилей.", color = TextMuted, fontSize = 12.sp)
        LazyColumn(Modifier.weight(1f)) {
            items(own.size, key = @Suppress("UNCHECKED_CAST") (VpnProfilesKeyIndex({ (it as JSONObject).optInt("id") }, own) as (Int) -> Any),
                contentType = VpnProfilesContentTypeIndex(VpnProfilesNullContentType, own)) { i ->
                VpnProfilesItemContent(own, { p -> nodes.firstOrNull { it.optInt("id") == (p as JSONObject).optInt("node_id") } },
                    selectedProfileId, checked,
                    { selectedProfileId = (it as JSONObject).optInt("id") },
                    { val id = (it as JSONObject).optInt("id"); checked = if (id in checked) checked - id else checked + id },
                    { p -> launchWork {
                        val id = (p as JSONObject).optInt("id")
                        val updated = api.setPaused(token.value, id, p.optString("status") == "active")
                        profiles = profiles.map { if (it.optInt("id") == id) updated else it }
                        message.value = if (updated.optString("status") == "active") "Профиль возобновлён." else "Профиль приостановлен."
                    } },
                    { p -> launchWork {
                        val res = api.config(token.value, (p as JSONObject).optInt("id"))
                        val file = saveVpnConfig(context, csText(res, "file_name"), csText(res, "config"))
                        message.value = "Конфигурация сохранена: ${file.absolutePath}"
                    } },
                    { deleteProfiles(setOf((it as JSONObject).optInt("id"))) }).invoke(this, i)
            }
        }
    }
}
