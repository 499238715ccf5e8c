package com.taldemex.cabinet

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

fun clientVpnState(client: JSONObject, profiles: List<JSONObject>): String = TODO("issue 4")

@Composable
fun ClientRow(client: JSONObject, profiles: List<JSONObject>, selected: Boolean, vpnState: String, onSelect: () -> Unit, onDelete: () -> Unit) {
    Text(client.optString("name"))
}

@Composable
fun VpnProfileRow(
    profile: JSONObject, node: JSONObject?, selected: Boolean, checked: Boolean, onSelect: () -> Unit, onToggleSelect: () -> Unit,
    onPauseResume: () -> Unit, onDownload: () -> Unit, onDelete: () -> Unit
) {
    Text(profile.optString("name"))
}

@Composable
fun NativeVpnAdminApp() {
    Text("Клиенты + VPN")
}
