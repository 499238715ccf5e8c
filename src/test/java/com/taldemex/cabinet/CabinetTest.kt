/*
 * Drives the cabinet and moderation brands through the stub server and checks both the screen and
 * the server data. Sign-in can happen through auth return links delivered to a running activity,
 * through links that start the activity, through a typed login code, or through a token written to
 * the brand's prefs before launch. The helpers wait on the semantics tree, so each step finishes
 * before the next one runs. The server-side lists are changed in place by the app's calls, so
 * tests assert on them directly after the UI shows the result. Auth returns are also checked
 * through the analytics events the app posts.
 */
package com.taldemex.cabinet

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.taldemex.cabinet.stubs.cabinet
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Robolectric screen qualifier for a 400dp by 3000dp screen, so long screens fit and their lower
 * rows can be found without scrolling.
 */
@Config(qualifiers = "w400dp-h3000dp")
class CabinetTest : StubTest(StandardTestDispatcher()) {
    private val data get() = server.cabinet
    private fun prefs(name: String = "my_gks") = context.getSharedPreferences(name, 0)
    private fun signedIn(name: String = "my_gks") {
        // Maps token "t1" to the account that login code "246810" belongs to, so the app's stored
        // token is one the server accepts.
        server.tokens["t1"] = server.loginCodes.getValue("246810")
        // commit() writes synchronously, so the token is in place before the activity that reads
        // it is launched.
        prefs(name).edit().putString("token", "t1").commit()
    }
    /**
     * Counts nodes containing the text anywhere in them, not only exact matches.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    /**
     * Waits until exactly `times` nodes match; with times = 0 it waits for the text to disappear,
     * for example a dismissed dialog.
     */
    private fun shown(text: String, times: Int = 1) = afterJob("Загрузка") { count(text) == times }
    /**
     * Clicks the index-th exact match, for screens that repeat a label.
     */
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performClick()
    // onNewIntent replaces the activity's intent; the scenario knows its activity by the start intent, so it is put back.
    private fun ActivityScenario<MainActivity>.deliver(uri: String) = onActivity {
        val start = it.intent
        // Delivers an ACTION_VIEW intent through the instrumentation, the same path a link tapped
        // while the app is open takes.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        it.intent = start
    }
    /**
     * Tests compare this count with the number of auth returns, so a return reported twice fails.
     */
    private fun authReturns() = server.analyticsEvents.count { it.getString("event_type") == "oauth_return" }

    @Test
    fun socialAuthReturnSignsTheCabinetIn() {
        // Registers the token the return link carries, so the app receives a token the server
        // already knows.
        server.tokens["social"] = server.loginCodes.getValue("246810")
        launch("cabinet").use {
            it.deliver("acmecabinet://auth/social?token=social")
            shown("Статус кабинета")
            assertEquals("social", prefs().getString("token", null))
            // The analytics event is posted asynchronously, so it is waited for rather than
            // asserted at once.
            compose.waitUntil(5_000) { authReturns() == 1 }
        }
    }

    @Test
    fun unrelatedIntentIsNotHandledAndDefCodeReturnIsExchanged() {
        launch("cabinet").use {
            // An https link with the same path and code must be ignored: nothing is stored.
            it.deliver("https://site.example/auth/def?code=246810")
            compose.waitForIdle()
            // Fails if either a token or a code was saved, because the elvis only yields null when
            // both are null.
            assertNull(prefs().getString("token", null) ?: prefs().getString("code", null))
            // The custom-scheme return carries a login code, which the app has to exchange with
            // the server for a token.
            it.deliver("acmecabinet://auth/def?code=246810")
            shown("Статус кабинета")
            // The stored token must be one the server issued, not the code itself.
            assertTrue(server.tokens.containsKey(prefs().getString("token", null)))
            compose.waitUntil(5_000) { authReturns() > 0 }
            // Waits for at least one event, then demands exactly one, so a duplicate report is
            // caught.
            assertEquals(1, authReturns())
        }
    }

    @Test
    fun returnLinksThatStartTheAppSignTheCabinetIn() {
        server.tokens["social"] = server.loginCodes.getValue("246810")
        for (link in listOf("acmecabinet://auth/social?token=social", "acmecabinet://auth/def?code=246810")) {
            // Each link starts from a signed-out state, so the token found afterwards comes from
            // that link.
            prefs().edit().clear().commit()
            // The link is the intent that starts the activity, not one delivered later through
            // onNewIntent.
            val start = Intent(Intent.ACTION_VIEW, Uri.parse(link), context, MainActivity::class.java).putExtra("brand", "cabinet")
            ActivityScenario.launch<MainActivity>(start).use { shown("Статус кабинета") }
            assertTrue(server.tokens.containsKey(prefs().getString("token", null)))
        }
        compose.waitUntil(5_000) { authReturns() >= 2 }
        // One return is reported for each launch, two in all.
        assertEquals(2, authReturns())
    }

    @Test
    fun cabinetLoadsAfterCodeSignInAndSearchesOnTheServer() {
        launch("cabinet").use {
            compose.onNodeWithText("Код входа").performTextInput("246810")
            click("Войти")
            shown("Статус кабинета")
            listOf("DEF Shield Pro: 3 устройства", "Контроль финансов", "Оплата DEF Shield Pro").forEach { text -> shown(text) }
            compose.onNodeWithText("Поиск").performTextInput("кафе")
            click("Найти")
            // After the server search the text must appear in exactly two nodes.
            shown("Меню кафе", times = 2)
        }
    }

    @Test
    fun deletingAsksFirstAndDeletesOnlyOnConfirm() {
        signedIn()
        launch("cabinet").use {
            shown("Меню кафе")
            click("Удалить ссылку")
            shown("Удалить QR ссылку?")
            click("Отмена")
            // Cancel closes the dialog without a server call, so both links are still on the
            // server.
            shown("Удалить QR ссылку?", times = 0)
            assertEquals(2, data.qrLinks.size)
            click("Удалить ссылку")
            click("Удалить")
            // Confirming removes one link, and the summary line reflects the server's new counts.
            shown("QR ссылок: 1 · редиректов: 1")
            assertEquals(listOf("Wi-Fi гостей"), data.qrLinks.map { it.getString("title") })
            // Checked without waiting, because the summary above already shows the reloaded state.
            assertEquals(0, count("Меню кафе"))
            click("Очистить редиректы")
            shown("Удалить редиректы?")
            click("Удалить")
            shown("QR ссылок: 1 · редиректов: 0")
            assertTrue(data.redirects.isEmpty())
        }
    }

    @Test
    fun remoteModeIsKeptAcrossRestarts() {
        signedIn()
        launch("cabinet").use {
            // Before any choice the remote mode shows as TV.
            shown("Режим пульта: TV")
            click("ТВ-приставка")
            shown("Режим пульта: ТВ-приставка")
        }
        // The chosen mode is saved as "Box" in the brand's prefs, and the relaunch below must read
        // it back.
        assertEquals("Box", prefs().getString("remote_mode", null))
        launch("cabinet").use { shown("Режим пульта: ТВ-приставка") }
    }

    @Test
    fun moderationEditsAPublicationAndDeletesAComment() {
        // The moderation brand keeps its token in its own prefs file.
        signedIn("bgw_moderation")
        launch("bgwmoderation").use {
            shown("Прошу проверить публикацию")
            shown("Удобен ли новый кабинет?")
            click("⋮")
            click("Редактировать")
            // The edit dialog's field is the only node with a set-text action.
            compose.onNode(hasSetTextAction()).performTextReplacement("Пункт выдачи открыт")
            click("Сохранить")
            shown("Пункт выдачи открыт")
            assertEquals("Пункт выдачи открыт", data.publications[0].getString("text"))
            // Index 2 picks the third "⋮" menu, which belongs to the comment that is deleted
            // below.
            click("⋮", 2)
            click("Удалить")
            shown("Когда откроетесь?", times = 0)
            assertEquals(listOf("Спасибо!"), data.comments.map { it.getString("text") })
        }
    }

    @Test
    fun emptyListsShowTheirEmptyStates() {
        signedIn()
        // Both brands are signed in, because both are launched below.
        signedIn("bgw_moderation")
        // Empties the server lists so that each screen has nothing to show.
        with(data) { listOf(operations, publications, comments, messages, polls).forEach { it.clear() } }
        launch("cabinet").use { shown("Операций пока нет.") }
        // Each of the four moderation lists shows its own "… пока нет." line.
        launch("bgwmoderation").use { listOf("Публикаций", "Комментариев", "Сообщений", "Опросов").forEach { shown("$it пока нет.") } }
    }
}
