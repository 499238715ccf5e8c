/*
 * Tests sign-in, deletion and login-attempt reset for the clients-and-users brand. Two extension
 * functions on StubTest drive the code form by its "code" test tag and wait for a text once the
 * "Подождите..." indicator is gone. Rows and buttons are reached through tags built from client
 * ids, for example "delete-3" and "tick-1". Each test signs in first, then checks both the screen
 * and the stub server's lists.
 */
package com.taldemex.cabinet

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.taldemex.cabinet.stubs.clientsUsers
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Clears the field before typing, so a second call after a failed code does not append to the old
 * digits.
 */
fun StubTest.signIn(code: String = "246810") {
    compose.onNodeWithTag("code").performTextClearance()
    compose.onNodeWithTag("code").performTextInput(code)
    compose.onNodeWithText("Войти").performClick()
}

/** Waits until no work is running and [text] is on screen. */
fun StubTest.waitText(text: String) = afterJob("Подождите...") {
    compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() &&
        compose.onAllNodesWithText("Подождите...").fetchSemanticsNodes().isEmpty()
}

class ClientsUsersTest : StubTest(StandardTestDispatcher()) {
    @Test
    fun signsInByCode() = launch("clientsusers").use {
        // "000000" is not a valid code, so the server refuses it.
        signIn("000000")
        waitText("Неверный код")
        signIn()
        waitText("ООО Ромашка")
        // The refused attempt issued no token.
        assertEquals(1, server.tokens.size)
    }

    @Test
    fun deletesOneAndTheTickedClients() = launch("clientsusers").use {
        signIn()
        waitText("ООО Ромашка")
        // Deletes client 3 from its own row.
        compose.onNodeWithTag("delete-3").performClick()
        waitText("Удалено клиентов: 1.")
        compose.onNodeWithTag("tick-1").performClick()
        compose.onNodeWithTag("tick-2").performClick()
        // Deletes the two ticked clients, 1 and 2, in one action.
        compose.onNodeWithTag("delete-checked").performClick()
        waitText("Удалено клиентов: 2.")
        compose.onNodeWithText("ООО Ромашка").assertDoesNotExist()
        // No clients are left on the server after both deletions.
        assertTrue(server.clientsUsers.clients.isEmpty())
    }

    @Test
    fun resetsLoginAttemptsOfTheSelectedClient() = launch("clientsusers").use {
        signIn()
        waitText("неудачных входов: 3")
        // The reset button acts on the selected client, so one is selected first.
        compose.onNodeWithText("ООО Ромашка").performClick()
        compose.onNodeWithTag("reset").performClick()
        waitText("Попытки входа сброшены")
        assertTrue(server.clientsUsers.failedLogins.isEmpty())
        // The row is updated in place, showing 0 failed logins.
        compose.onNodeWithText("office@romashka.example · неудачных входов: 0").assertExists()
        compose.onNodeWithTag("reset").performClick()
        // A second reset finds no lock left and says so.
        waitText("Активных блокировок входа не было.")
        // The client is removed on the server only, so the screen still offers it and the reset
        // call fails.
        server.clientsUsers.clients.removeIf { it.getInt("id") == 1 }
        compose.onNodeWithTag("reset").performClick()
        waitText("Клиент не найден")
    }
}
