/*
 * Runs an admin hub screen that moves through four states in a fixed order. The user signs in by
 * code, then sets up local protection with a six-digit PIN and optional biometrics, then unlocks
 * whenever AdminLocalSecurity says the hub should lock. Once unlocked, the user approves web
 * sign-ins by QR code and sees the list of web sessions. HubSession holds the token and user that
 * every later backend call needs, so sign-in must fill it before the QR and session calls run. The
 * lock is checked again on every resume and every five seconds, and resetting protection drops
 * back to sign-in.
 */
package com.taldemex.cabinet

import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The admin hub's signed-in session with the backend. */
class HubSession {
    /**
     * Empty until the sign-in step stores the backend's token. The QR and web-session calls send
     * whatever it holds, and a protection reset empties it again.
     */
    var token = ""
    /**
     * The signed-in user as the backend returned it. The main view reads its name and role with
     * optString, so missing keys show as empty text.
     */
    var user = JSONObject()

    /**
     * Sends no token, because this is the call that obtains one. The code goes in the JSON body.
     */
    suspend fun loginByCode(code: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/auth/code", body = JSONObject().put("code", code))

    /** Signs the web session that shows [code] in its QR in as this session's user. */
    suspend fun authorizeQr(code: String): JSONObject =
        CabinetBackend.json("POST", "/api/v1/hub/qr/authorize", token, JSONObject().put("code", code))

    /**
     * Lists the web sessions visible to the token's user. NativeAdminHubApp calls it after sign-in
     * and through its refresh lambda.
     */
    suspend fun webSessions(): List<JSONObject> = CabinetBackend.list("GET", "/api/v1/hub/web-sessions", token)
}

/** The platform's biometric check; where the platform has none usable, [onError] says why. */
fun showAdminBiometric(context: Context, onSuccess: () -> Unit, onError: (String) -> Unit) {
    // Below Android 11 the BiometricManager authenticator query and setAllowedAuthenticators used
    // here do not exist, so such devices are told biometrics are unavailable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return onError("Биометрия недоступна на этом устройстве.")
    // A missing BiometricManager service is treated like missing hardware, so it falls into the
    // unavailable branch below.
    val status = context.getSystemService(BiometricManager::class.java)
        ?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ?: BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE
    when (status) {
        // Only this status goes on to show the prompt. Not enrolled gets its own message, and
        // every other status gets the generic one.
        BiometricManager.BIOMETRIC_SUCCESS -> Unit
        BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> return onError("Биометрия не настроена на устройстве.")
        else -> return onError("Биометрия недоступна на этом устройстве.")
    }
    // The cancel button and the authentication callback both run on the main thread, so onSuccess
    // and onError can change Compose state directly.
    val executor = context.mainExecutor
    BiometricPrompt.Builder(context)
        .setTitle("Acme Admin")
        .setSubtitle("Подтвердите вход")
        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        .setNegativeButton("Отмена", executor) { _, _ -> onError("Биометрия отменена.") }
        .build()
        .authenticate(CancellationSignal(), executor, object : BiometricPrompt.AuthenticationCallback() {
            // A single rejected attempt is not handled here, so the platform prompt stays open.
            // Only success, the cancel button or a terminal error reach the callbacks.
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult?) = onSuccess()
            // When the platform gives no error text, a fixed message is used instead.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) = onError(errString?.toString() ?: "Биометрия не прошла.")
        })
}

/**
 * A single-line field bound straight to a MutableState. Secret fields mask their input and ask for
 * the numeric password keyboard, matching the six-digit PIN.
 */
@Composable
private fun HubField(state: MutableState<String>, label: String, secret: Boolean = false) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (secret) KeyboardOptions(keyboardType = KeyboardType.NumberPassword) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun HubTitle(text: String) {
    Text(text, color = TextMain, fontSize = 16.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(top = 8.dp))
}

/**
 * The when below checks signed-in, then configured, then locked, in that order. A lock therefore
 * only takes effect once the user is signed in and protection is set up.
 */
@Composable
fun NativeAdminHubApp() {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    val session = remember { HubSession() }
    val security = remember { AdminLocalSecurity(context) }
    val code = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val signedIn = remember { mutableStateOf(false) }
    // configured and locked start from the security object's answers at first composition. After
    // that they change only where the code below sets them.
    val configured = remember { mutableStateOf(security.configured) }
    val locked = remember { mutableStateOf(security.shouldLock()) }
    val pin = remember { mutableStateOf("") }
    val enableBio = remember { mutableStateOf(false) }
    val qrScanning = remember { mutableStateOf(false) }
    val qrText = remember { mutableStateOf("") }
    val qrMessage = remember { mutableStateOf("") }
    // Holds the last list that loaded successfully; a failed refresh leaves it as it was.
    val webSessions = remember { mutableStateOf(listOf<JSONObject>()) }

    // Runs in the composition's scope. A failure is written to qrMessage, the QR area's line, not
    // to the general message.
    val refresh: () -> Unit = {
        scope.launch {
            runCatching { session.webSessions() }
                .onSuccess { webSessions.value = it }
                .onFailure { qrMessage.value = it.message ?: "Не удалось обновить сессии" }
        }
    }
    // Clearing pin here keeps a typed PIN from reappearing the next time the lock screen shows.
    val unlocked = { locked.value = false; pin.value = "" }
    // Resetting protection also signs out, so the lock cannot be skipped by it.
    val reset = {
        security.resetLocalSecurity()
        configured.value = false
        locked.value = false
        signedIn.value = false
        session.token = ""
        message.value = "Защита сброшена. Войдите по коду."
    }
    // Checks the lock again whenever the screen resumes, so returning to the app can lock it
    // without waiting for the poll below.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && security.shouldLock()) locked.value = true
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's dispose result is built from the same owner and observer that were
        // registered above.
        ObserverDisposer(lifecycleOwner, observer)
    }
    // Polls every five seconds while the screen is composed. If shouldLock turns true just after a
    // check, the lock screen appears within about five seconds. The loop is cancelled when the
    // composable leaves the composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(5_000)
            if (security.shouldLock()) locked.value = true
        }
    }
    // Keyed on signedIn, so the sessions load once each time it turns true, not on every
    // recomposition.
    LaunchedEffect(signedIn.value) { if (signedIn.value) refresh() }

    // Pointer events anywhere on the screen go to trackPointerActivity with the security object.
    // The pointerInput block restarts only if that object changes.
    Column(
        Modifier.fillMaxSize().background(Color.White)
            .pointerInput(security) { awaitPointerEventScope { trackPointerActivity(security) } }
            .verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("Acme Admin", color = TextMain, fontSize = 22.sp, fontWeight = FontWeight.Black)
        when {
            !signedIn.value -> {
                HubTitle("Вход по коду")
                HubField(code, "Код входа")
                Button(enabled = !busy.value, onClick = {
                    scope.launch {
                        // hubLogin gets the session, code field, busy flag and message. Its lambda
                        // stores the token and user, clears the code and moves on to the next
                        // screen.
                        hubLogin(session, code, busy, message) { token, user ->
                            session.token = token
                            session.user = user
                            code.value = ""
                            signedIn.value = true
                        }
                    }
                }) { Text("Войти") }
            }
            !configured.value -> {
                HubTitle("Защита приложения")
                Text("Задайте PIN из 6 цифр для входа в хаб.", color = TextSoft, fontSize = 13.sp)
                HubField(pin, "PIN", secret = true)
                Row(
                    Modifier.fillMaxWidth().toggleable(enableBio.value) { enableBio.value = it },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Switch(checked = enableBio.value, onCheckedChange = null)
                    Text("Использовать биометрию", color = TextMain, modifier = Modifier.padding(start = 10.dp))
                }
                // onReady reads configured back from security rather than setting it to true, then
                // clears the lock and the PIN field.
                Button(enabled = !busy.value, onClick = {
                    val onReady = { configured.value = security.configured; unlocked() }
                    // setPin refuses a PIN that is not six digits: its message is shown. On a device the
                    // biometric prompt answers later, outside this catch, so such a PIN stops here first.
                    try {
                        if (enableBio.value) require(pin.value.matches(Regex("\\d{6}"))) { "PIN должен быть из 6 цифр" }
                        SecuritySaveAction(context, security, onReady, busy, message, enableBio, pin).save()
                    } catch (e: IllegalArgumentException) {
                        // busy goes back to false so the save button is enabled again after a
                        // refused PIN.
                        busy.value = false
                        message.value = e.message ?: "Неверный PIN"
                    }
                }) { Text("Сохранить защиту") }
            }
            locked.value -> {
                HubTitle("Хаб заблокирован")
                // Each unlock route appears only when that method is set up. The reset button is
                // always offered, so a user who cannot unlock still has a way out.
                if (security.hasPin) {
                    HubField(pin, "PIN", secret = true)
                    // A wrong PIN leaves the screen locked and keeps the typed text in the field.
                    Button(onClick = {
                        if (security.verifyPin(pin.value)) { unlocked(); message.value = "" } else message.value = "Неверный PIN"
                    }) { Text("Разблокировать") }
                }
                if (security.biometricEnabled) {
                    // The biometric route marks the security object unlocked before clearing the
                    // lock. Errors, including cancel, appear in the message line.
                    OutlinedButton(onClick = {
                        showAdminBiometric(context, { security.markUnlocked(); unlocked() }, { message.value = it })
                    }) { Text("Биометрия") }
                }
                OutlinedButton(onClick = reset) { Text("Сбросить защиту") }
            }
            else -> {
                Text("${session.user.optString("name")} · ${session.user.optString("role")}", color = TextSoft, fontSize = 13.sp)
                HubTitle("Вход на сайт по QR")
                if (qrScanning.value) {
                    // The camera's stand-in: the text of the scanned QR code.
                    HubField(qrText, "Текст QR кода")
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Takes the part after code= and before the next &, so "x?code=AB12&t=9"
                        // gives AB12. Text without code= passes through whole, so a bare AB12 also
                        // stays AB12.
                        Button(onClick = {
                            val clean = qrText.value.trim().substringAfter("code=").substringBefore('&')
                            scope.launch { authorizeQrAndRefresh({ session.authorizeQr(it) }, clean, refresh, qrMessage, qrScanning) }
                        }) { Text("Распознать") }
                        // Cancel only hides the scanning field; qrText stays until the next scan
                        // clears it.
                        OutlinedButton(onClick = { qrScanning.value = false }) { Text("Отмена") }
                    }
                } else {
                    // Starting a scan clears the previous text and QR message first.
                    Button(onClick = { qrText.value = ""; qrMessage.value = ""; qrScanning.value = true }) { Text("Сканировать QR") }
                }
                if (qrMessage.value.isNotBlank()) Text(qrMessage.value, color = TextSoft, fontSize = 13.sp)
                HubTitle("Веб-сессии")
                if (webSessions.value.isEmpty()) Text("Нет подтвержденных веб-сессий", color = TextMuted, fontSize = 13.sp)
                // Each session shows its browser and code fields, either empty when missing.
                webSessions.value.forEach { Text("${it.optString("browser")} · ${it.optString("code")}", color = TextMain, fontSize = 13.sp) }
                OutlinedButton(onClick = reset) { Text("Сбросить защиту") }
            }
        }
        // The general message uses the muted color while busy is set.
        if (message.value.isNotBlank()) Text(message.value, color = if (busy.value) TextMuted else TextSoft, fontSize = 13.sp)
    }
}
