package com.taldemex.cabinet

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

/** The admin hub's signed-in session with the backend. */
class HubSession {
    suspend fun loginByCode(code: String): JSONObject = TODO("issue 5")
}

fun showAdminBiometric(context: Context, onSuccess: () -> Unit, onError: (String) -> Unit) {
    TODO("issue 5")
}

@Composable
fun NativeAdminHubApp() {
    Text("Acme Admin")
}
