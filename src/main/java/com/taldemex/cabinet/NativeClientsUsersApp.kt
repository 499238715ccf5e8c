package com.taldemex.cabinet

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

/** Client of the clients + users backend. */
class CuApi {
    suspend fun resetLoginAttempts(token: String, id: Int): JSONObject = TODO("issue 4")
}

@Composable
fun CuClientRow(client: JSONObject, selected: Boolean, checked: Boolean, onSelect: (Any?) -> Unit, onToggle: (Any?) -> Unit, onDelete: (Any?) -> Unit) {
    Text(client.optString("name"))
}

@Composable
fun NativeClientsUsersApp() {
    Text("Клиенты + пользователи")
}
