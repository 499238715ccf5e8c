/*
 * Builds the store screen and its backend calls. Small API objects wrap CabinetBackend requests
 * for sign-in, registration, captcha, account deletion, the phone catalogue, ratings and contact
 * requests. Helper functions turn the JSON replies into a token, a profile pair or PhoneDevice
 * values. MobicombPhonesApp keeps the token, name and phone in Compose state mirrored to a private
 * preferences file, and switches sections by a string. It passes its state and send function down
 * to ShopSection and AccountForms. MobicombUpdateApp stores which of two screens to show and swaps
 * between this one and CabinetApp.
 */
package com.taldemex.cabinet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.util.Consumer
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import com.taldemex.cabinet.ComposableSingletonsMobicombPhonesAppKt as S

/** Sign-in and registration of the RU Mobile Store. */
object RuStoreAuthApi {
    /**
     * Returns the raw reply, which ruAuthTokenFrom and ruProfileFrom then read. A non-2xx reply
     * throws with the server's error or detail text through CabinetBackend.call.
     */
    suspend fun login(login: String, password: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/store/auth/login", body = JSONObject().put("login", login).put("password", password))

    /**
     * The token goes out as a Bearer header. The screen calls this when it holds a token but no
     * name.
     */
    suspend fun me(token: String): JSONObject = CabinetBackend.json("GET", "/api/v1/store/auth/me", token)

    /**
     * All eight values go into one body with snake_case keys. The captcha token and answer pair
     * with a question fetched earlier from captcha().
     */
    suspend fun register(phone: String, email: String, firstName: String, lastName: String, password: String, confirm: String, captchaToken: String, captchaAnswer: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/store/auth/register", body = JSONObject().put("phone", phone).put("email", email).put("first_name", firstName)
            .put("last_name", lastName).put("password", password).put("password_confirm", confirm).put("captcha_token", captchaToken).put("captcha_answer", captchaAnswer))

    /**
     * Sent without a token; AccountForms reads captcha_token and question from the reply.
     */
    suspend fun captcha(): JSONObject = CabinetBackend.json("GET", "/api/v1/store/auth/captcha")

    /**
     * confirm carries the word typed on the delete section, sent as is.
     */
    suspend fun deleteAccount(token: String, password: String, confirm: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/store/account/delete", token, JSONObject().put("password", password).put("confirm", confirm))
}

/**
 * optString gives an empty string when access_token is missing, and the screen treats a blank
 * token as signed out.
 */
fun ruAuthTokenFrom(json: JSONObject): String = json.optString("access_token")

/** Name and phone of a profile reply, or of the user inside a sign-in reply. */
fun ruProfileFrom(json: JSONObject, fallbackPhone: String): Pair<String, String> {
    // A sign-in reply nests the user under user, while a profile reply is the user itself, so both
    // shapes work here.
    val user = json.optJSONObject("user") ?: json
    // The two names are joined and then trimmed, so a missing last name leaves no trailing space.
    // A blank phone falls back: {first_name: Ann} with fallback 555 gives (Ann, 555).
    return "${user.optString("first_name")} ${user.optString("last_name")}".trim() to user.optString("phone").ifBlank { fallbackPhone }
}

/**
 * price is a whole number that won() formats with grouping.
 */
data class PhoneDevice(val id: String, val name: String, val brand: String, val price: Int, val social: PhoneSocialStats)

/**
 * The defaults describe an unrated phone. myRating 0 means no star is picked, since the star row
 * fills star i only when i ≤ myRating.
 */
data class PhoneSocialStats(val ratingAvg: Double = 0.0, val ratingCount: Int = 0, val recommendCount: Int = 0, val myRating: Int = 0, val myRecommended: Boolean = false)

/**
 * Missing fields read as 0 or false.
 */
private fun phoneSocial(json: JSONObject) = PhoneSocialStats(
    json.optDouble("rating_avg", 0.0), json.optInt("rating_count"), json.optInt("recommend_count"), json.optInt("my_rating"), json.optBoolean("my_recommended")
)

/** The store's public catalogue. */
object RuMobilePublicApi {
    /**
     * The query is URL-encoded but socialKey is appended as is. Each item must carry an id, or
     * getString throws and the whole list fails.
     */
    suspend fun phones(query: String, socialKey: String): List<PhoneDevice> =
        CabinetBackend.list("GET", "/api/v1/store/phones?q=${URLEncoder.encode(query, "UTF-8")}&key=$socialKey").map {
            // A missing social object gives all-default stats.
            PhoneDevice(it.getString("id"), it.optString("name"), it.optString("brand"), it.optInt("price"), phoneSocial(it.optJSONObject("social") ?: JSONObject()))
        }

    /**
     * The reply is read as fresh stats, so the caller can replace its local copy with the server's
     * counts.
     */
    suspend fun submitPhoneSocial(deviceId: String, socialKey: String, rating: Int, recommended: Boolean): PhoneSocialStats =
        phoneSocial(CabinetBackend.json("POST", "/api/v1/store/phones/$deviceId/social", body = JSONObject().put("key", socialKey).put("rating", rating).put("recommended", recommended)))

    /**
     * put changes the caller's fields object in place before it is sent.
     */
    suspend fun sendRequest(kind: String, fields: JSONObject): JSONObject = CabinetBackend.json("POST", "/api/v1/store/requests", body = fields.put("kind", kind))
}

fun getStoreText(): Color = TextMain

/**
 * Name of the preferences file holding token, name, phone and social_key; the social sign-in
 * return writes here too.
 */
private const val STORE_PREFS = "ru_mobile_store"

/** Takes the token that a social sign-in return link (rumobilestore://auth/social?token=…) carries; false when the intent is no such link. */
fun ruMobileStoreSocialAuthReturn(activity: Activity, intent: Intent): Boolean {
    // An intent with no data is never a return link.
    val data = intent.data ?: return false
    val token = data.getQueryParameter("token").orEmpty()
    // Scheme, host and path must all match and the token must be non-blank; a link to the same
    // host with any other path is rejected.
    if (data.scheme != "rumobilestore" || data.host != "auth" || data.path != "/social" || token.isBlank()) return false
    // The stored name and phone are dropped so the profile is fetched again for the new token.
    activity.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE).edit().putString("token", token).remove("name").remove("phone").apply()
    return true
}

/**
 * Locale.US fixes comma grouping whatever the device locale; 1234567 becomes ₩1,234,567.
 */
private fun won(price: Int) = "₩" + String.format(Locale.US, "%,d", price)

@Composable
private fun StoreField(state: MutableState<String>, label: @Composable () -> Unit, password: Boolean = false) {
    // Every keystroke goes straight into the shared state, so callers read state.value when they
    // build a request.
    OutlinedTextField(
        state.value, { state.value = it }, label = label, singleLine = true, modifier = Modifier.fillMaxWidth(),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    )
}

@Composable
fun MobicombPhonesApp() {
    val context = LocalContext.current
    val activity = context as? ComponentActivity
    // Remembered so every recomposition uses the same preferences object.
    val prefs = remember { context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE) }
    // The key is made once per install and reused afterwards, so every rating from this device is
    // tied to one key. remember runs the block only once per composition.
    val socialKey = remember { prefs.getString("social_key", null) ?: "store-${UUID.randomUUID()}".also { prefs.edit().putString("social_key", it).apply() } }
    val scope = rememberCoroutineScope()
    // Token, name and phone start from the preferences file; an empty string means none.
    val token = remember { mutableStateOf(prefs.getString("token", "").orEmpty()) }
    val name = remember { mutableStateOf(prefs.getString("name", "").orEmpty()) }
    val phone = remember { mutableStateOf(prefs.getString("phone", "").orEmpty()) }
    // One shared status line, set by failures and by send results and shown above whichever
    // section is open.
    val message = remember { mutableStateOf<String?>(null) }
    // Disables submit buttons while a request runs; send and the delete flow set it and clear it.
    val loading = remember { mutableStateOf(false) }
    // Known section values are shop, contact, account, insurance, privacy and delete; anything
    // else shows no section body.
    var section by remember { mutableStateOf("shop") }
    var menu by remember { mutableStateOf(false) }
    // Menu navigation also closes the menu, while the top-row buttons set section directly and
    // leave the menu as it is.
    fun go(to: String) { section = to; menu = false }
    val query = remember { mutableStateOf("") }
    // Keeps state and preferences in step. Sign-in success, profile refresh and sign-out on this
    // screen all pass through here.
    val onAuthSuccess: (String, String, String) -> Unit = { t, n, p ->
        token.value = t; name.value = n; phone.value = p
        prefs.edit().putString("token", t).putString("name", n).putString("phone", p).apply()
    }
    // Signing out is a success with empty values, which clears the stored copy as well.
    fun signOut() = onAuthSuccess("", "", "")
    // Keeps the current token and stores the name and phone from the reply. On failure only the
    // message changes, and the token stays.
    fun refreshProfile() = scope.launch {
        runCatching { RuStoreAuthApi.me(token.value) }
            .onSuccess { ruProfileFrom(it, phone.value).let { (n, p) -> onAuthSuccess(token.value, n, p) } }
            .onFailure { message.value = it.message }
    }
    // startActivity throws when no app handles the intent; that is caught and turned into a
    // message.
    fun open(intent: Intent) = runCatching { context.startActivity(intent) }.onFailure { message.value = "Не удалось открыть" }
    // The message becomes either the success text or the error text. loading is cleared after both
    // outcomes because runCatching catches the failure.
    fun send(kind: String, fields: JSONObject) = scope.launch {
        loading.value = true
        message.value = runCatching { RuMobilePublicApi.sendRequest(kind, fields); "Заявка отправлена" }.getOrElse { it.message ?: "Не удалось отправить" }
        loading.value = false
    }
    // A social sign-in return: the launch intent, or a new one while the screen is open.
    DisposableEffect(activity) {
        // Clearing intent.data after a match stops the same link from being taken again if the
        // effect reruns on the same intent. Name and phone are blanked so the LaunchedEffect below
        // loads the profile.
        val take = Consumer<Intent> { intent ->
            if (activity != null && ruMobileStoreSocialAuthReturn(activity, intent)) {
                intent.data = null
                token.value = prefs.getString("token", "").orEmpty(); name.value = ""; phone.value = ""
            }
        }
        // The launch intent is checked once, and later intents arrive through the listener. The
        // listener is removed on dispose, so a screen that has left composition gets none.
        activity?.intent?.let(take::accept)
        activity?.addOnNewIntentListener(take)
        onDispose { activity?.removeOnNewIntentListener(take) }
    }
    // Reruns whenever the token changes. A token that already has a stored name makes no call, so
    // a sign-in that saved a name sends no extra request.
    LaunchedEffect(token.value) { if (token.value.isNotBlank() && name.value.isBlank()) refreshProfile() }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The hamburger button only toggles the menu row.
            IconButton(onClick = { menu = !menu }, modifier = Modifier.testTag("menu"), content = S.hamburgerIconLambda)
            OutlinedButton(onClick = { section = "account" }, content = S.mobicombTitle)
            OutlinedButton(onClick = { section = "contact" }, content = S.adminText)
        }
        if (menu) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = { go("shop") }) { Text("Витрина", fontSize = 12.sp) }
                OutlinedButton(onClick = { go("insurance") }) { Text("Страховка", fontSize = 12.sp) }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedButton(onClick = { go("privacy") }, content = S.privacyText)
                OutlinedButton(onClick = { go("delete") }, content = S.deleteAccountText)
            }
            // Typing in the search box switches to the shop section so results show at once.
            OutlinedTextField(query.value, { query.value = it; section = "shop" }, label = S.searchLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
        }
        // A message stays until something replaces it; changing section does not clear it.
        message.value?.let { Text(it, color = TextSoft, fontSize = 13.sp) }
        when (section) {
            "shop" -> ShopSection(socialKey, query, message, loading, ::send)
            "contact" -> {
                // Pre-filled from the profile when the section first composes; later profile
                // changes do not update these fields.
                val cName = remember { mutableStateOf(name.value) }
                val cPhone = remember { mutableStateOf(phone.value) }
                val cComment = remember { mutableStateOf("") }
                StoreField(cName, S.nameLabel)
                StoreField(cPhone, S.phoneLabel)
                StoreField(cComment, S.commentLabel)
                // Built at click time, so it reads the current field values.
                fun fields() = JSONObject().put("name", cName.value).put("phone", cPhone.value).put("comment", cComment.value)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { send("consultation", fields()) }, enabled = !loading.value, content = S.consultationButtonText)
                    Button(onClick = { send("call", fields()) }, enabled = !loading.value, content = S.callButtonText)
                }
            }
            "account" -> if (token.value.isNotBlank()) {
                // trim removes stray dots and spaces when a part is empty; a blank name and phone
                // give an empty line.
                Text("${name.value} · ${phone.value}".trim(' ', '·'), color = TextMain, fontWeight = FontWeight.Black)
                Button(onClick = ::signOut, content = S.logoutButtonText)
            } else AccountForms(onAuthSuccess, loading, message)
            "insurance" -> {
                Text("Страховка телефона U+", color = TextMain, fontSize = 16.sp, fontWeight = FontWeight.Black)
                // The parts are called in list order, top to bottom.
                for (part in listOf(S.insuranceSection1, S.insuranceSection2, S.insuranceSection3, S.insuranceSection4, S.insuranceSection5, S.insuranceSection6, S.insuranceSection7)) part()
            }
            "privacy" -> {
                Row {
                    // The link is built from CabinetBackend.baseUrl, so pointing baseUrl at
                    // another server moves it too.
                    TextButton(onClick = { open(Intent(Intent.ACTION_VIEW, Uri.parse(CabinetBackend.baseUrl + "/ru-mobile/privacy"))) }, content = S.openPolicyText)
                    TextButton(onClick = { section = "delete" }, content = S.deleteDataText)
                }
            }
            "delete" -> {
                // These fields live only while the delete section shows; leaving the section drops
                // what was typed.
                val password = remember { mutableStateOf("") }
                val word = remember { mutableStateOf("") }
                // Deleting and refreshing stay disabled until a token exists.
                val signedIn = token.value.isNotBlank()
                Text(if (signedIn) "Аккаунт: ${name.value} · ${phone.value}" else "Сначала войдите в MOBICOMB", color = TextSoft, fontSize = 13.sp)
                StoreField(password, S.accountPasswordLabel, password = true)
                StoreField(word, S.enterDeleteLabel)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Button(enabled = signedIn && !loading.value, onClick = {
                        scope.launch {
                            loading.value = true
                            // Only a successful reply signs out. A failure keeps the token and
                            // shows the server's error text.
                            runCatching { RuStoreAuthApi.deleteAccount(token.value, password.value, word.value) }
                                .onSuccess { signOut(); message.value = "Аккаунт удалён" }
                                .onFailure { message.value = it.message }
                            // Runs after either outcome because runCatching catches the failure.
                            loading.value = false
                        }
                    }) { Text(if (loading.value) "Удаление..." else "Удалить аккаунт") }
                    TextButton(onClick = { refreshProfile() }, enabled = signedIn, content = S.refreshButtonText)
                }
                Row {
                    TextButton(onClick = { open(Intent(Intent.ACTION_VIEW, Uri.parse(CabinetBackend.baseUrl + "/ru-mobile/account-deletion"))) }, content = S.deletionPageText)
                    // The subject carries the phone, trimmed so an empty phone leaves no trailing
                    // space.
                    TextButton(onClick = {
                        open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:privacy@site.example")).putExtra(Intent.EXTRA_SUBJECT, "Удаление аккаунта ${phone.value}".trim()))
                    }, content = S.emailRequestText)
                }
            }
        }
    }
}

/**
 * Shows the sign-in form by default and the registration form after the register button. Both
 * forms share the caller's loading and message states and report success through onAuthSuccess.
 */
@Composable
private fun AccountForms(onAuthSuccess: (String, String, String) -> Unit, loading: MutableState<Boolean>, message: MutableState<String?>) {
    val scope = rememberCoroutineScope()
    // Picks which form shows; the back button below returns to sign-in.
    var registering by remember { mutableStateOf(false) }
    val login = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // The early return keeps the registration fields and the captcha effect out of composition
    // while the sign-in form shows.
    if (!registering) {
        StoreField(login, S.phoneOrLoginLabel)
        StoreField(password, S.passwordLabel, password = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The fields go over as MutableState, so the routine reads their values when it runs
            // rather than when the button was built.
            Button(onClick = { scope.launch { gksAuthLoginRoutine(onAuthSuccess, loading, message, login, password) } }, enabled = !loading.value) {
                Text(if (loading.value) "Вход..." else "Войти", fontWeight = FontWeight.Black)
            }
            OutlinedButton(onClick = { registering = true }, content = S.registerButtonText)
        }
        return
    }
    // These are created only while registering. Going back to sign-in drops them, so reopening
    // starts empty and fetches a new captcha.
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val regPassword = remember { mutableStateOf("") }
    val regConfirm = remember { mutableStateOf("") }
    val captchaToken = remember { mutableStateOf("") }
    val captchaQuestion = remember { mutableStateOf("") }
    val captchaAnswer = remember { mutableStateOf("") }
    // Clears the question first so an old question is not shown while a new one loads. Token and
    // answer are replaced only on success.
    fun newCaptcha() = scope.launch {
        captchaQuestion.value = ""
        runCatching { RuStoreAuthApi.captcha() }.onSuccess {
            captchaToken.value = it.optString("captcha_token"); captchaQuestion.value = it.optString("question"); captchaAnswer.value = ""
        }.onFailure { message.value = it.message }
    }
    // Runs once each time the registration form enters composition.
    LaunchedEffect(Unit) { newCaptcha() }
    StoreField(phone, S.phoneLabel4)
    StoreField(email, S.emailLabel2)
    StoreField(firstName, S.nameLabel3)
    StoreField(lastName, S.surnameLabel)
    StoreField(regPassword, S.passwordLabel2, password = true)
    StoreField(regConfirm, S.repeatLabel, password = true)
    Text("Проверка: ${captchaQuestion.value}", color = TextMain, fontSize = 13.sp)
    StoreField(captchaAnswer, S.answerLabel)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = { newCaptcha() }, content = S.refreshButtonText2)
        // registerAndLogin gets every field as state, along with onAuthSuccess and the shared
        // loading and message.
        Button(onClick = {
            scope.launch { registerAndLogin(onAuthSuccess, regPassword, regConfirm, captchaToken, captchaAnswer, message, loading, phone, email, firstName, lastName) }
        }, enabled = !loading.value) { Text(if (loading.value) "Отправка..." else "Создать аккаунт", fontWeight = FontWeight.Black) }
    }
    OutlinedButton(onClick = { registering = false }, content = S.backToLoginText)
}

/**
 * Shows the chosen phone with a highlight driven by tilt and touch, then its rating row, the
 * search results, an optional price list and a request form. Requests go out through send, and
 * ratings through the social API.
 */
@Composable
private fun ShopSection(socialKey: String, query: MutableState<String>, message: MutableState<String?>, loading: MutableState<Boolean>, send: (String, JSONObject) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var catalogue by remember { mutableStateOf(emptyList<PhoneDevice>()) }
    var selectedId by remember { mutableStateOf("") }
    var pricesOpen by remember { mutableStateOf(false) }
    var prices by remember { mutableStateOf(emptyList<PhoneDevice>()) }
    val priceFilter = remember { mutableStateOf("") }
    // Refetches on every change to the query. A new keystroke cancels the running fetch, and that
    // cancellation is not shown as an error.
    LaunchedEffect(query.value) {
        runCatching { RuMobilePublicApi.phones(query.value, socialKey) }.onSuccess { catalogue = it }.onFailure { if (it !is CancellationException) message.value = it.message }
    }
    // Loads the full list only when the price list opens; closing it keeps the last list.
    LaunchedEffect(pricesOpen) {
        if (pricesOpen) runCatching { RuMobilePublicApi.phones("", socialKey) }.onSuccess { prices = it }.onFailure { if (it !is CancellationException) message.value = it.message }
    }
    // Falls back to the first result when the selection is not among the current results, for
    // example after a search that drops it. Empty results give null and the request-only form.
    val device = catalogue.firstOrNull { it.id == selectedId } ?: catalogue.firstOrNull()
    if (device != null) {
        // The highlight follows the finger, else the tilt; it rests in the middle until the first motion and 5 s after the last.
        val lastSensorX = remember { mutableStateOf(0f) }
        val lastSensorY = remember { mutableStateOf(0f) }
        val lastMotionAt = remember { mutableStateOf(0L) }
        val autoHolo = remember { mutableStateOf(true) }
        val sensorHoloX = remember { mutableStateOf(0.5f) }
        val sensorHoloY = remember { mutableStateOf(0.5f) }
        val touchActive = remember { mutableStateOf(false) }
        val touchHoloX = remember { mutableStateOf(0.5f) }
        val touchHoloY = remember { mutableStateOf(0.5f) }
        // Registers once while a device is shown. Without an accelerometer no listener is added,
        // and only touch can move the highlight.
        DisposableEffect(Unit) {
            val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val listener = ProductShowcaseSensorListener(lastSensorX, lastSensorY, lastMotionAt, autoHolo, sensorHoloX, sensorHoloY)
            sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let { sensors.registerListener(listener, it, SensorManager.SENSOR_DELAY_UI) }
            onDispose { sensors.unregisterListener(listener) }
        }
        // Restarts whenever the motion timestamp changes. After 5 s with no newer motion, auto
        // mode is turned back on unless a finger is down.
        LaunchedEffect(lastMotionAt.value) {
            delay(5_000)
            if (!touchActive.value) autoHolo.value = true
        }
        // Touch wins over the sensor, and auto mode pins both axes to 0.5.
        val holoX = if (touchActive.value) touchHoloX.value else if (autoHolo.value) 0.5f else sensorHoloX.value
        val holoY = if (touchActive.value) touchHoloY.value else if (autoHolo.value) 0.5f else sensorHoloY.value
        Box(
            Modifier.fillMaxWidth().height(170.dp).clip(RoundedCornerShape(18.dp)).background(Color(0xFFE6ECF4)).testTag("showcase")
                .pointerInput(Unit) { awaitPointerEventScope { productShowcaseTouchLoop(touchActive, autoHolo, lastMotionAt, touchHoloX, touchHoloY) } }
        ) {
            // BiasAlignment takes -1..1, so x*2-1 maps 0 to the left edge, 0.5 to the centre and 1
            // to the right edge; 0.75 gives 0.5, three quarters across.
            Box(Modifier.align(BiasAlignment(holoX * 2 - 1, holoY * 2 - 1)).size(56.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.75f)).testTag("holo"))
            Column(Modifier.align(Alignment.BottomStart).padding(14.dp)) {
                Text(device.name, color = TextMain, fontSize = 20.sp, fontWeight = FontWeight.Black)
                Text("${device.brand} · ${won(device.price)}", color = TextSoft, fontSize = 13.sp)
            }
        }
        // Keyed on the device id and its server stats, so picking another device or reloading the
        // catalogue resets the local copy.
        val social = remember(device.id, device.social) { mutableStateOf(device.social) }
        fun submit(rating: Int) = scope.launch {
            // On failure only the error message is set here.
            runCatching { productShowcaseSubmitSocial(device, socialKey, rating, social) }.onFailure { message.value = it.message }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            for (i in 1..5) {
                // Star i is filled when i ≤ myRating, so a rating of 3 fills stars 1–3. Tapping
                // star i submits rating i.
                Text(if (i <= social.value.myRating) "★" else "☆", color = Gold, fontSize = 22.sp, modifier = Modifier.testTag("star$i").clickable { submit(i) }.padding(2.dp))
            }
            Text(
                "  %.1f (%d) · рекомендуют: %d".format(Locale.US, social.value.ratingAvg, social.value.ratingCount, social.value.recommendCount),
                color = TextSoft, fontSize = 12.sp
            )
        }
        // Flips the recommend flag at once, then submits it with the current rating. If that
        // fails, the old stats are put back.
        OutlinedButton(onClick = {
            val old = social.value
            social.value = old.copy(myRecommended = !old.myRecommended)
            scope.launch {
                runCatching { productShowcaseSubmitSocial(device, socialKey, old.myRating, social) }.onFailure { social.value = old; message.value = it.message }
            }
        }) { Text(if (social.value.myRecommended) "Вы рекомендуете" else "Рекомендую") }
    } else {
        Text("Модель не найдена: оставьте заявку", color = TextSoft, fontSize = 13.sp)
    }
    StoreField(query, S.searchModelLabel)
    // Tapping a row selects that phone for the showcase above; the shown phone's name is blue.
    catalogue.forEach { phone ->
        Row(Modifier.fillMaxWidth().clickable { selectedId = phone.id }.padding(vertical = 6.dp)) {
            Text(phone.name, color = if (phone.id == device?.id) RemoteBlue else TextMain, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(phone.brand, color = TextSoft, fontSize = 12.sp)
        }
    }
    OutlinedButton(onClick = { pricesOpen = !pricesOpen }, content = S.openPricesText)
    if (pricesOpen) {
        StoreField(priceFilter, S.searchInListLabel)
        // The filter is a case-insensitive substring match on the name after trimming, so a blank
        // filter shows every phone.
        prices.filter { it.name.contains(priceFilter.value.trim(), ignoreCase = true) }.forEach {
            Row(Modifier.fillMaxWidth()) {
                Text(it.name, color = TextMain, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text(won(it.price), color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
    // Remembered without a key, so typed values survive a change of device.
    val fullName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    val date = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val comment = remember { mutableStateOf("") }
    // With a device the form is an order; without one it is a request for a missing model.
    if (device != null) {
        Text("Заказ: ${device.name}", color = TextMain, fontWeight = FontWeight.Black)
        StoreField(fullName, S.fullNameLabel)
        StoreField(phone, S.phoneLabel2)
        StoreField(city, S.cityLabel)
        StoreField(date, S.dateLabel)
        StoreField(email, S.emailLabel)
        StoreField(comment, S.commentLabel2)
    } else {
        StoreField(fullName, S.nameLabel2)
        StoreField(phone, S.phoneLabel3)
        StoreField(comment, S.commentLabel3)
    }
    // Both kinds send name, phone and comment. An order adds the device id, city, date and email,
    // and a model request adds the current search text.
    Button(onClick = {
        val fields = JSONObject().put("name", fullName.value).put("phone", phone.value).put("comment", comment.value)
        if (device != null) send("order", fields.put("device_id", device.id).put("city", city.value).put("date", date.value).put("email", email.value))
        else send("model", fields.put("query", query.value))
    }, enabled = !loading.value, content = S.sendRequestButtonText)
}

/**
 * Lets the user pick between the cabinet and the store screen, keeping the choice in its own
 * preferences file.
 */
@Composable
fun MobicombUpdateApp() {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("mobicomb_update", Context.MODE_PRIVATE) }
    // Defaults to cabinet; any stored value other than ru_mobile also shows the cabinet.
    var mode by remember { mutableStateOf(prefs.getString("mobicomb_update_mode_v1", "cabinet").orEmpty()) }
    fun choose(value: String) {
        mode = value
        prefs.edit().putString("mobicomb_update_mode_v1", value).apply()
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The cabinet chip counts as selected for every mode except ru_mobile, which matches
            // the display rule below.
            FilterChip(selected = mode != "ru_mobile", onClick = { choose("cabinet") }, label = { Text("Кабинет") })
            FilterChip(selected = mode == "ru_mobile", onClick = { choose("ru_mobile") }, label = { Text("RU Mobile Store") })
        }
        // weight gives the chosen screen all the height left under the chips.
        Box(Modifier.weight(1f)) { if (mode == "ru_mobile") MobicombPhonesApp() else CabinetApp() }
    }
}
