package com.taldemex.cabinet

import android.app.Activity
import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/** Sign-in and registration of the RU Mobile Store. */
object RuStoreAuthApi {
    suspend fun login(login: String, password: String): JSONObject = TODO("issue 6")
    suspend fun me(token: String): JSONObject = TODO("issue 6")
    suspend fun register(phone: String, email: String, firstName: String, lastName: String, password: String, confirm: String, captchaToken: String, captchaAnswer: String): JSONObject = TODO("issue 6")
}

fun ruAuthTokenFrom(json: JSONObject): String = TODO("issue 6")

fun ruProfileFrom(json: JSONObject, fallbackPhone: String): Pair<String, String> = TODO("issue 6")

data class PhoneDevice(val id: String, val name: String)

data class PhoneSocialStats(val myRecommended: Boolean = false)

/** The store's public catalogue. */
object RuMobilePublicApi {
    suspend fun submitPhoneSocial(deviceId: String, socialKey: String, rating: Int, recommended: Boolean): PhoneSocialStats = TODO("issue 6")
}

fun getStoreText(): Color = TextMain

/** Takes the token that a social sign-in return link carries; false when the intent is no such link. */
fun ruMobileStoreSocialAuthReturn(activity: Activity, intent: Intent): Boolean = false

@Composable
fun MobicombPhonesApp() {
    Text("RU Mobile Store")
}

@Composable
fun MobicombUpdateApp() {
    Text("MOBICOMB")
}
