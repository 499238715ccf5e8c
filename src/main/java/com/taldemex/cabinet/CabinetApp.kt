package com.taldemex.cabinet

import android.app.Activity
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

enum class MyGksRemoteMode(val title: String) { Tv("TV") }

fun gksShieldModelLines(): List<String> = emptyList()

fun myGksStoreSocialAuthReturn(activity: Activity, intent: Intent): Boolean = false

fun myGksStoreDefOAuthReturn(activity: Activity, intent: Intent): Boolean = false

@Composable
fun CabinetApp() {
    Text("Acme app")
}

@Composable
fun NativeBgwModerationApp() {
    Text("ACM модерация")
}
