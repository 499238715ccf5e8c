/*
 * Drives the phone-store brand against the stub store server: account sign-in and sign-out,
 * registration with a captcha, the showcase with ratings and prices, sensor and touch input,
 * requests, insurance and privacy pages, and a social return link. No tall-screen qualifier is
 * set, so every node is scrolled into view before it is used. The session token lives in the
 * brand's prefs and reads as "" when signed out. Some tests swap CabinetBackend.baseUrl for a
 * local HttpServer so that the server's answers can be controlled.
 */
package com.taldemex.cabinet

import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import androidx.test.core.app.ActivityScenario
import com.sun.net.httpserver.HttpServer
import com.taldemex.cabinet.stubs.store
import java.net.InetSocketAddress
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

class MobicombPhonesTest : StubTest() {
    private val prefs get() = context.getSharedPreferences("ru_mobile_store", 0)
    /**
     * Defaults to "", so a signed-out state reads as an empty string rather than null.
     */
    private val token get() = prefs.getString("token", "")
    private fun until(check: () -> Boolean) = compose.waitUntil(5_000, check)
    /**
     * Scrolls the node into view first, because the screen is taller than the viewport.
     */
    private fun node(text: String) = compose.onNodeWithText(text).performScrollTo()
    private fun click(text: String) = node(text).performClick()
    private fun type(label: String, text: String) = node(label).performTextInput(text)
    /**
     * With shown = false it waits until the text is absent.
     */
    private fun see(text: String, shown: Boolean = true) = until { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == shown }
    private fun signIn(login: String, pw: String) {
        type("Телефон или логин MOBICOMB", login); type("Пароль", pw); click("Войти")
    }
    private fun nextStarted() = shadowOf(context as Application).nextStartedActivity

    @Test
    fun signsInAndOut() = launch("mobicombphones").use {
        // The phone login with spaces works, and the account is then shown with its phone number
        // in dashed form.
        click("MOBICOMB"); signIn("010 1234 5678", "mobicomb1"); see("Иван Петров · 010-1234-5678")
        assertTrue(server.store.tokens.containsKey(token))
        click("Выйти"); see("логин MOBICOMB")
        // Signing out clears the token to "".
        assertEquals("", token)
    }

    @Test
    fun signInBranches() = launch("mobicombphones").use {
        click("MOBICOMB"); signIn("demo@mobicomb.test", "wrong"); see("Неверный логин или пароль")
        // Two fake servers are tried in turn: one sends an empty access_token, the other sends
        // "t1" with a user.
        for ((t, expect) in listOf("" to "Токен не получен", "t1" to "Из входа · demo@")) {
            // Port 0 picks a free local port.
            val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            fake.createContext("/") { e ->
                val body = "{\"access_token\":\"$t\",\"user\":{\"first_name\":\"Из входа\"}}".toByteArray()
                // Only paths ending in "login" get 200; every other request gets 500 with the same
                // body.
                e.sendResponseHeaders(if (e.requestURI.path.endsWith("login")) 200 else 500, body.size.toLong()); e.responseBody.use { it.write(body) }
            }
            fake.start(); CabinetBackend.baseUrl = "http://127.0.0.1:${fake.address.port}"
            // The form still holds the earlier login and password, so a tap resends them to the
            // fake server.
            click("Войти"); see(expect); fake.stop(0)
        }
    }

    @Test
    fun registersWithCaptchaAndSignsInByEmail() = launch("mobicombphones").use {
        click("MOBICOMB"); click("Регистрация")
        type("Email", "anna@mobicomb.test"); type("Имя", "Анна"); type("Пароль", "12345"); type("Повтор", "1234567")
        // The password "12345" has 5 characters, which is too short.
        click("Создать аккаунт"); see("не короче 6")
        // Appending "6" makes the password "123456", which still differs from the repeat
        // "1234567".
        type("Пароль", "6"); click("Создать аккаунт"); see("Пароли не совпадают")
        // With matching passwords the form asks for the captcha first.
        node("Повтор").performTextClearance(); type("Повтор", "123456"); click("Создать аккаунт"); see("Пройдите проверку")
        // Still only the seeded account, because no account is created until the captcha is
        // passed.
        assertEquals(1, server.store.accounts.size)
        see("= ?"); type("Ответ", "99"); click("Создать аккаунт"); see("Неверный ответ")
        // After "Обновить" the server holds one captcha, and its stored answer is typed.
        click("Обновить"); see("= ?"); type("Ответ", server.store.captchas.values.single()); click("Создать аккаунт")
        see("Регистрация открыта"); see("Анна")
        // The new token belongs to the account that was just registered.
        assertEquals("Анна", server.store.tokens[token]?.getString("first_name"))
    }

    @Test
    fun showcaseSearchesPricesAndKeepsRatings() = launch("mobicombphones").use {
        // The search hides the models that do not match, and opening one shows its brand and
        // price.
        see("Galaxy S24"); type("Поиск модели", "iphone"); see("Galaxy", false); click("iPhone 15 Pro"); see("Apple · ₩1,550,000")
        // A 4-star rating from one user, with no recommendation yet.
        compose.onNodeWithTag("star4").performScrollTo().performClick(); see("4.0 (1) · рекомендуют: 0")
        click("Рекомендую"); see("4.0 (1) · рекомендуют: 1")
        // The server keeps one [rating, recommend] pair per user: [4, 1].
        assertEquals(listOf(4, 1), server.store.social["iphone-15-pro"]!!.values.single().toList())
        // With another user's [2, 1] added, the average is (4 + 2) / 2 = 3.0 from 2 ratings with 2
        // recommendations; the screen shows it after the search text changes.
        server.store.social["iphone-15-pro"]!!["other"] = intArrayOf(2, 1); type("Поиск модели", " "); see("3.0 (2) · рекомендуют: 2")
        // The price list filter "fold" hides that price row.
        click("Открыть цены"); see("₩599,500"); type("Поиск в списке", "fold"); see("₩599,500", false)
    }

    @Test
    fun tiltAndTouchMoveTheHighlight() {
        val accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is registered before launch, so the app finds it when it starts
        // listening.
        val sensors = shadowOf(context.getSystemService(SensorManager::class.java)).apply { addSensor(accel) }
        launch("mobicombphones").use {
            see("Galaxy S24")
            fun holoX() = compose.onNodeWithTag("holo").getUnclippedBoundsInRoot().left
            val centre = holoX()
            // An x value of -9.8 must move the highlight to the right of its starting position.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, floatArrayOf(-9.8f, 0f, 0f)).build())
            compose.waitForIdle(); assertTrue(holoX() > centre)
            // Touching near the left edge pulls the highlight left of the centre.
            compose.onNodeWithTag("showcase").performTouchInput { down(centerLeft + Offset(4f, 0f)) }
            assertTrue(holoX() < centre)
        }
    }

    @Test
    fun requestsReachTheServer() = launch("mobicombphones").use {
        see("Galaxy S24"); type("ФИО", "Анна Ким"); type("Телефон", "01055554444"); type("Город", "Сеул"); click("Отправить заявку"); see("Заявка отправлена")
        // An unknown model sends a request with no device id.
        type("Поиск модели", "Pixel"); see("Модель не найдена"); click("Отправить заявку")
        until { server.store.requests.size == 2 }
        click("Администратор"); type("Имя", "Олег"); type("Телефон", "01077778888"); click("Консультация")
        until { server.store.requests.size == 3 }
        // optString gives "" for a missing device id, so those requests read " model" and "
        // consultation".
        assertEquals(listOf("galaxy-s24 order", " model", " consultation"), server.store.requests.map { it.optString("device_id") + " " + it.getString("kind") })
    }

    @Test
    fun insuranceSections() = launch("mobicombphones").use {
        compose.onNodeWithTag("menu").performClick(); click("Страховка")
        node("폰 분실/파손 보험 50"); compose.onNodeWithText("Компенсация не всегда", substring = true).performScrollTo().assertIsDisplayed()
        // Makes the expression body end in Unit, since the last call returns a node interaction.
        Unit
    }

    @Test
    fun privacyPagesAndAccountDeletion() {
        // Starts signed in with the first seeded account.
        server.store.tokens["t1"] = server.store.accounts.first()
        prefs.edit().putString("token", "t1").commit()
        launch("mobicombphones").use {
            compose.onNodeWithTag("menu").performClick(); click("Конфиденциальность"); click("Открыть политику")
            // Opening the policy starts a view intent with the server's privacy URL.
            assertEquals("${server.url}/ru-mobile/privacy", nextStarted().dataString)
            click("Удаление данных"); see("Аккаунт: Иван Петров")
            click("Страница удаления"); assertEquals("${server.url}/ru-mobile/account-deletion", nextStarted().dataString)
            click("Email запрос"); assertEquals(Intent.ACTION_SENDTO, nextStarted().action)
            // Deleting needs the account password and the typed confirmation word.
            type("Пароль аккаунта", "mobicomb1"); type("Введите УДАЛИТЬ", "УДАЛИТЬ"); click("Удалить аккаунт"); see("Аккаунт удалён")
            // The server account is gone and the local token is cleared.
            assertTrue(server.store.accounts.isEmpty()); assertEquals("", token)
        }
    }

    @Test
    fun socialReturnLinkSignsIn() {
        server.store.tokens["s1"] = server.store.accounts.first()
        val intent = Intent(context, MainActivity::class.java).putExtra("brand", "mobicombphones").setData(Uri.parse("rumobilestore://auth/social?token=s1"))
        // The manifest must route a VIEW of the return scheme to MainActivity.
        assertEquals(MainActivity::class.java.name, context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, intent.data), 0).single().activityInfo.name)
        ActivityScenario.launch<MainActivity>(intent).use {
            click("MOBICOMB"); see("Иван Петров")
            // The token from the link is saved.
            assertEquals("s1", token)
        }
    }

    @Test
    fun updateShellKeepsTheChosenMode() {
        val mode = context.getSharedPreferences("mobicomb_update", 0)
        // Each launch checks the mode that the previous launch chose: the first launch has no
        // price list, and the second launch has the price list after the first chose "ru_mobile".
        for ((chip, saved) in listOf("RU Mobile Store" to "ru_mobile", "Кабинет" to "cabinet")) launch("mobicomb").use {
            compose.onNodeWithText("Открыть цены").apply { if (saved == "cabinet") assertExists() else assertDoesNotExist() }
            compose.onNodeWithText(chip).performClick()
            // The tapped chip is saved at once under "mobicomb_update_mode_v1".
            assertEquals(saved, mode.getString("mobicomb_update_mode_v1", null))
        }
    }
}
