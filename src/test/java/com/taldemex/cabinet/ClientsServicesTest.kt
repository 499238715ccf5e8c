/*
 * Runs the clients-and-services brand end to end against the stub server: code sign-in and its
 * failures, refreshing, request editing with a reminder alarm, resetting login attempts, and
 * service editing. Each test signs in through the UI first. After that, steps tap or type, then
 * wait until the expected text is present or absent and no "Загрузка" node is left. Server data is
 * changed in place, both by the app and by the test, to show that the screen reloads from the
 * server. CabinetBackend.baseUrl is a global that one test points elsewhere and then sets back.
 */
package com.taldemex.cabinet

import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.taldemex.cabinet.stubs.clientsServices
import java.time.LocalDateTime
import java.time.ZoneId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ClientsServicesTest : StubTest() {
    private val data get() = server.clientsServices
    // Rows sit in lists inside the scrolling screen: their own click action, wherever they are scrolled.
    private fun tap(text: String) = compose.onAllNodesWithText(text)[0].performSemanticsAction(SemanticsActions.OnClick)
    /**
     * Replaces the whole text of the first node with that label, so typing twice never appends.
     */
    private fun type(label: String, text: String) = compose.onAllNodesWithText(label)[0].performTextReplacement(text)
    private fun count(text: String, sub: Boolean) = compose.onAllNodesWithText(text, substring = sub).fetchSemanticsNodes().size
    /**
     * Also waits for the exact "Загрузка" text to be gone, so a check never passes on data that is
     * still loading.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(5_000) { check() && count("Загрузка", false) == 0 }
    /**
     * Substring match, for lines that carry a prefix or counts.
     */
    private fun see(text: String) = until { count(text, true) > 0 }
    /**
     * Exact match, so a longer text that contains the same words does not keep the wait going.
     */
    private fun gone(text: String) = until { count(text, false) == 0 }
    /**
     * "Обновлено." appears once the data has loaded after sign-in.
     */
    private fun signIn() { type("Код входа", "246810"); tap("Войти"); see("Обновлено.") }

    @Test
    fun signInByCode() { launch("clientsservices").use {
        // The wrong code "111" has to produce the server's error text.
        type("Код входа", "111"); tap("Войти"); see("Неверный код")
        // A route under "/blank" answers the code exchange with an empty JSON object, that is,
        // with no token.
        server.route("POST", "/blank/api/v1/auth/code") { JSONObject() }
        // baseUrl is global, so it has to be set back below, or every later call would go to the
        // "/blank" prefix.
        CabinetBackend.baseUrl = server.url + "/blank"
        tap("Войти"); see("Сервер не вернул токен")
        CabinetBackend.baseUrl = server.url
        signIn(); see("Оператор: Оператор"); see("Не работает интернет")
        // Only the successful sign-in issued a token.
        assertEquals(1, server.tokens.size)
    } }

    @Test
    fun refreshAllReloadsOrShowsTheServerError() { launch("clientsservices").use {
        signIn()
        // Changed on the server only, so the new title appears only after the refresh.
        data.requests[1].put("title", "Счёт за апрель")
        tap("Обновить всё"); see("Счёт за апрель")
        // Dropping every token makes the next refresh fail with the server's sign-in error.
        server.tokens.clear()
        tap("Обновить всё"); see("Требуется вход")
    } }

    @Test
    fun requestsFilterSaveWithReminderReplyDelete() { launch("clientsservices").use {
        signIn()
        // The search "вектор" has to leave out the request titled "Не работает интернет".
        type("Поиск заявок", "вектор"); tap("Найти заявки"); gone("Не работает интернет")
        tap("Закрытые"); gone("Счёт за март")
        tap("Все"); see("Счёт за март")
        tap("Счёт за март"); see("Пришлите счёт")
        tap("Закрыта"); type("Заметка оператора", "Счёт отправлен"); tap("Каждую неделю"); tap("Выбрать дату")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2030, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        tap("Сохранить заявку"); see("Заявка сохранена.")
        val r = data.requests.first { it.getInt("id") == 21 }
        // One string checks status, note, date and weekly flag at once: "done", the note,
        // "2030-01-15" and true.
        assertEquals("done|Счёт отправлен|2030-01-15|true", "${r["status"]}|${r["operator_note"]}|${r["reminder_date"]}|${r["reminder_weekly"]}")
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        // The reminder fires at 09:00 local time on the chosen date.
        assertEquals(LocalDateTime.of(2030, 1, 15, 9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
        // "Каждую неделю" makes the alarm repeat every 7 days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.intervalMs)
        type("Ответ клиенту", "Счёт на почте"); tap("Ответить"); see("Оператор: Счёт на почте")
        // The client's message plus the operator's reply.
        assertEquals(2, r.getJSONArray("messages").length())
        tap("Удалить заявку"); see("Заявка удалена."); gone("Ответить")
        // Deleting request 21 leaves only request 20.
        assertEquals(listOf(20), data.requests.map { it.getInt("id") })
    } }

    @Test
    fun resetsClientLoginAttempts() { launch("clientsservices").use {
        // The client starts with 3 failed logins, and the reset reports clearing those 3.
        signIn(); see("Неудачных входов: 3")
        tap("Сбросить попытки входа"); see("Очищено: 3."); see("Неудачных входов: 0")
        assertEquals(0, data.clients[0].getInt("failed_logins"))
    } }

    @Test
    fun clientsAndServices() { launch("clientsservices").use {
        signIn()
        // Saving with no name is refused with a message and never reaches the server.
        tap("Сохранить услугу"); see("Укажите название услуги")
        type("Название", "Телефония"); type("В месяц", "150"); tap("Сохранить услугу"); see("Услуга сохранена.")
        // The server keeps the price as the string "150".
        assertEquals("150", data.services.first { it["name"] == "Телефония" }["monthly"])
        tap("IPTV"); type("За год", "3000"); tap("Сохранить услугу")
        // No message is checked here, so the wait is on the server record itself.
        until { data.services.first { it.getInt("id") == 11 }["yearly"] == "3000" }
        tap("IPTV"); tap("Удалить услугу"); see("Услуга удалена."); gone("IPTV")
        assertEquals(null, data.services.firstOrNull { it.getInt("id") == 11 })
        tap("ООО Вектор"); see("Услуги: ООО Вектор"); see("VPN")
        // Renamed on the server, so "VPN Pro" appears only after "Обновить услуги".
        data.services.first { it.getInt("id") == 12 }.put("name", "VPN Pro")
        tap("Обновить услуги"); see("VPN Pro")
        // The search "анна" leaves one client, and its services get selected.
        type("Поиск клиентов", "анна"); tap("Найти клиентов"); see("Клиенты обновлены."); gone("ООО Вектор"); see("Услуги: Анна")
    } }
}
