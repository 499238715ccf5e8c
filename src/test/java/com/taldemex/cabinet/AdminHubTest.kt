/*
 * Drives the admin hub screen through code sign-in, local PIN and biometric protection, idle
 * locking and QR web-session approval, then checks the stored security state directly. Helpers
 * find nodes by their visible text. idle() backdates the last_activity value that
 * AdminLocalSecurity reads, so lock timing is tested without real waiting. Each UI test starts
 * from launch("adminhub") and checks tokens and web sessions on the stub server.
 */
package com.taldemex.cabinet

import android.content.Context
import android.hardware.biometrics.BiometricManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.taldemex.cabinet.stubs.webSessions
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

class AdminHubTest : StubTest() {
    private val prefs get() = context.getSharedPreferences("native_admin_hub_security", Context.MODE_PRIVATE)
    /**
     * Writes last_activity as now minus ms, using commit so the value is on disk before the next
     * lock check reads it.
     */
    private fun idle(ms: Long) = prefs.edit().putLong("last_activity", System.currentTimeMillis() - ms).commit()
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun type(field: String, text: String) = compose.onNodeWithText(field).run { performTextClearance(); performTextInput(text) }
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Polls for up to five seconds until some node shows this text, which gives requests and
     * recomposition time to finish.
     */
    private fun waitFor(text: String) = compose.waitUntil(5_000) { shown(text) }
    private fun signIn(code: String = "246810") { type("Код входа", code); click("Войти") }

    @Test
    fun signsInByCode() = launch("adminhub").use {
        // A wrong code is tried first, so the error path is seen before the default code signs in
        // and the server ends up with exactly one token.
        signIn("111111")
        waitFor("Неверный код")
        signIn()
        waitFor("Защита приложения")
        assertEquals("Оператор", server.tokens.values.single().getString("name"))
    }

    @Test
    fun setsPinWhenThePlatformHasNoBiometrics() {
        // Makes the platform report no biometrics, so asking for biometrics falls back to saving
        // only the PIN.
        Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        launch("adminhub").use {
            signIn()
            waitFor("Защита приложения")
            type("PIN", "12345")
            click("Сохранить защиту")
            // Five digits are refused because the PIN must have exactly six digits.
            waitFor("PIN должен быть из 6 цифр")
            type("PIN", "123456")
            click("Использовать биометрию")
            click("Сохранить защиту")
            waitFor("Биометрия недоступна на этом устройстве. PIN сохранен.")
            waitFor("Оператор · admin")
            val security = AdminLocalSecurity(context)
            assertFalse(security.biometricEnabled)
            assertTrue(security.verifyPin("123456"))
        }
    }

    @Test
    fun locksAfterThreeIdleMinutes() {
        AdminLocalSecurity(context).setPin("123456")
        launch("adminhub").use { scenario ->
            signIn()
            waitFor("Оператор · admin")
            idle(100_000)
            // Any click counts as activity and moves last_activity to within five seconds of now.
            click("Acme Admin")
            assertTrue(System.currentTimeMillis() - prefs.getLong("last_activity", 0) < 5_000)
            // Being idle for 170 s is under the three-minute limit, so resuming keeps the hub
            // open, while 180 s further down locks it.
            idle(170_000)
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            assertTrue(shown("Оператор · admin"))
            idle(180_000)
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            waitFor("Хаб заблокирован")
            type("PIN", "000000")
            click("Разблокировать")
            waitFor("Неверный PIN")
            type("PIN", "123456")
            click("Разблокировать")
            waitFor("Оператор · admin")
            idle(180_000)
            // With no lifecycle change, moving the Compose clock forward six seconds is enough for
            // the idle lock to appear.
            compose.mainClock.advanceTimeBy(6_000)
            waitFor("Хаб заблокирован")
            click("Сбросить защиту")
            waitFor("Код входа")
            // Resetting from the lock screen goes back to code entry and leaves security
            // unconfigured.
            assertFalse(AdminLocalSecurity(context).configured)
        }
    }

    @Test
    fun authorizesAWebSessionByQr() {
        AdminLocalSecurity(context).setPin("123456")
        launch("adminhub").use {
            signIn()
            waitFor("Нет подтвержденных веб-сессий")
            click("Сканировать QR")
            type("Текст QR кода", "WEB-0000")
            click("Распознать")
            waitFor("QR код не найден или устарел")
            // Surrounding spaces are trimmed and the code is taken from the link's query, unlike
            // the unknown bare code above.
            type("Текст QR кода", " https://site.example/qr-login?code=WEB-4821 ")
            click("Распознать")
            waitFor("Chrome, Windows · WEB-4821")
            assertTrue(shown("QR авторизация отправлена") && !shown("Текст QR кода"))
            assertEquals(1, server.webSessions.getValue("WEB-4821").getInt("user_id"))
        }
    }

    @Test
    fun securityRules() {
        val security = AdminLocalSecurity(context)
        assertThrows(IllegalArgumentException::class.java) { security.setPin("12a456") }
        security.setPin("123456")
        val hash = prefs.getString("pin_hash", null)
        security.setPin("123456")
        // Saving the same PIN twice stores a different pin_hash, so the stored value depends on
        // more than the PIN, yet verification still accepts it.
        assertNotEquals(hash, prefs.getString("pin_hash", null))
        assertTrue(security.verifyPin("123456") && !security.verifyPin("123457"))
        idle(179_000)
        assertFalse(security.shouldLock())
        // The limit includes its edge: 179 000 ms keeps the hub open and 180 000 ms locks it.
        idle(180_000)
        assertTrue(security.shouldLock())
        security.resetLocalSecurity()
        assertFalse(security.configured || security.shouldLock())
        security.biometricEnabled = true
        // With only biometrics enabled, security counts as configured and asks to lock, but no PIN
        // verifies.
        assertTrue(security.configured && !security.hasPin && !security.verifyPin("123456") && security.shouldLock())
        val message = mutableStateOf("")
        server.route("POST", "/blank/api/v1/auth/code") { JSONObject() }
        // Points the backend at a prefix whose code route answers with an empty object, so
        // hubLogin gets no token; the base URL is restored before the assertion.
        CabinetBackend.baseUrl = server.url + "/blank"
        runBlocking { hubLogin(HubSession(), mutableStateOf("1"), mutableStateOf(true), message) { _, _ -> } }
        CabinetBackend.baseUrl = server.url
        assertEquals("Сервер не вернул токен", message.value)
        var ok = false
        showAdminBiometric(context, { ok = true }, {})
        // Completes the shadow biometric prompt so that the success callback sets ok.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // Also runs what Compose posted for the state writes above, before the looper is reset.
        shadowOf(context.mainLooper).idle()
        assertTrue(ok)
    }
}
