/*
 * Tests the clients-and-VPN admin screen of the "clientsvpn" brand against the stub's seeded data.
 * The seed has clients 1 to 3; profiles 11 (active, node Москва-1) and 12 (paused) belong to
 * client 1, and profile 21 (paused) belongs to client 2. Each step taps a tagged control, waits
 * for the app's result message, and then checks both the screen and the stub's live lists. The
 * `StandardTestDispatcher` passed to `StubTest` runs the app's coroutines on the test thread.
 */
package com.taldemex.cabinet

import android.os.Environment
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.taldemex.cabinet.stubs.clientsUsers
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** A phone-sized screen, as the start example uses: both lists show their rows. */
@Config(qualifiers = "w360dp-h720dp")
class VpnAdminTest : StubTest(StandardTestDispatcher()) {
    /**
     * A getter, so every read sees the stub's current list after deletions.
     */
    private val profiles get() = server.clientsUsers.profiles

    @Test
    fun picksAndDeletesClients() = launch("clientsvpn").use {
        signIn()
        // Client 1 has one active and one paused profile and shows as active with 2 profiles.
        // Client 2, whose only profile is paused, shows as paused with 1.
        waitText("VPN: активен · профилей: 2")
        compose.onNodeWithText("VPN: на паузе · профилей: 1").assertExists()
        compose.onNodeWithText("Анна Сидорова").performClick()
        waitText("У клиента нет VPN-профилей.")
        compose.onNodeWithText("VPN: нет профилей · профилей: 0").assertExists()
        compose.onNodeWithTag("delete-client-3").performClick()
        waitText("Клиент удалён.")
        compose.onNodeWithText("Анна Сидорова").assertDoesNotExist()
        assertTrue(server.clientsUsers.clients.none { it.getInt("id") == 3 })
    }

    @Test
    fun pausesDownloadsAndDeletesProfiles() = launch("clientsvpn").use {
        signIn()
        waitText("office-laptop")
        compose.onNodeWithTag("pause-11").performClick()
        waitText("Профиль приостановлен.")
        // Profile 11 uses node 1, whose name is Москва-1.
        compose.onNodeWithTag("state-11", useUnmergedTree = true).assertTextContains("на паузе · узел: Москва-1", substring = true)
        assertEquals("paused", profiles.first { it.getInt("id") == 11 }.getString("status"))
        // Profile 12 starts paused, so the same tagged button resumes it.
        compose.onNodeWithTag("pause-12").performClick()
        waitText("Профиль возобновлён.")
        assertEquals("active", profiles.first { it.getInt("id") == 12 }.getString("status"))

        compose.onNodeWithTag("download-11").performClick()
        // The file name comes from the stub's `file_name`, which is the profile name plus ".conf",
        // saved in the app's external Downloads directory.
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "office-laptop.conf")
        waitText("Конфигурация сохранена: ${file.absolutePath}")
        // The endpoint is node 1's host with the stub's fixed port 51820.
        assertTrue(file.readText().contains("Endpoint = msk1.vpn.example:51820"))

        compose.onNodeWithTag("tick-11").performClick()
        compose.onNodeWithTag("tick-12").performClick()
        compose.onNodeWithTag("delete-checked").performClick()
        // Ticking 11 and 12 and deleting them together empties client 1's profiles.
        waitText("Удалено профилей: 2.")
        waitText("У клиента нет VPN-профилей.")
        // Client 2 still has profile 21; deleting it leaves the stub with no profiles at all.
        compose.onNodeWithText("ИП Петров").performClick()
        compose.onNodeWithTag("delete-21").performClick()
        waitText("Удалено профилей: 1.")
        assertTrue(profiles.isEmpty())
    }
}
