/*
 * Checks the IPTV screen of the clients brand and its background playback. Tests pick channels
 * through category chips, category rows, voice phrases and drawn gestures, then check what the
 * shared player is loading and what the playback service and its notification do. The player and
 * the picture-in-picture flag live in IptvPlayback and PlaybackUiState, which are reached without
 * an instance and outlive each activity, so they are reset after every test. Voice and gesture
 * bindings go to the "spi4ka_iptv" prefs and must survive a relaunch.
 */
package com.taldemex.cabinet

import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.*
import androidx.lifecycle.Lifecycle
import com.taldemex.cabinet.stubs.iptv
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class IptvTest : StubTest() {
    /**
     * The player is reached through IptvPlayback, not through the activity, so it can be checked
     * after the activity is closed.
     */
    private val player get() = IptvPlayback.player(context)
    private val prefs get() = context.getSharedPreferences("spi4ka_iptv", 0)
    /**
     * Returns "null" when nothing is loaded, so endsWith checks fail instead of throwing.
     */
    private fun playing() = player.currentMediaItem?.localConfiguration?.uri.toString()
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * "Новости" shows once the channel list has loaded.
     */
    private fun loaded() = compose.waitUntil(5_000) { compose.onAllNodesWithText("Новости").fetchSemanticsNodes().isNotEmpty() }
    private fun open() = launch("clientsiptv").also { loaded() }
    private fun say(text: String) {
        // The voice prompt's field is the only node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextInput(text)
        click("Готово")
    }

    /**
     * The player and the PiP flag outlive the activity, so stopping them here keeps each test
     * independent.
     */
    @After
    fun reset() {
        IptvPlayback.release()
        PlaybackUiState.pipMode = false
    }

    @Test
    fun categoryChipChannelPlaysAndStartsTheService() {
        open().use {
            click("Кино")
            click("Кинохит")
            compose.onNodeWithText("Сейчас: Кинохит").assertExists()
            // Channel 3 is played from its stream URL, and playWhenReady shows it starts at once.
            assertTrue(playing().endsWith("/api/v1/iptv/streams/3.wav") && player.playWhenReady)
            // Playing a channel must also start the playback service.
            assertEquals(IptvPlaybackService::class.java.name, shadowOf(context as Application).nextStartedService.component?.className)
            // Waits until the server has recorded a request for stream 3.
            compose.waitUntil(5_000) { "3" in server.iptv.served }
        }
    }

    @Test
    fun categoriesModeRowsSelectTheChannels() {
        open().use {
            click("Категории")
            click("Спорт")
            click("Футбол")
            assertTrue(playing().endsWith("/6.wav"))
        }
    }

    @Test
    fun voiceBindingIsKeptAcrossRestartsAndSwitches() {
        open().use {
            click("Привязки")
            click("▸ Новости")
            compose.onAllNodesWithText("Голос")[0].performClick()
            say("Первый канал")
            // The phrase is stored in lower case and bound to the channel whose binding was
            // opened.
            compose.onNodeWithText("«первый канал» → Первый").assertExists()
        }
        // Bindings are saved as JSON: "первый канал" maps to channel id "1".
        assertEquals("1", JSONObject(prefs.getString("voice", "{}")!!).getString("первый канал"))
        open().use {
            click("Привязки")
            compose.onNodeWithText("Голос: первый канал").assertExists()
            click("Сказать")
            // The spoken phrase is matched against the saved binding after the restart.
            say("первый канал")
            compose.onNodeWithText("Сейчас: Первый").assertExists()
            assertTrue(playing().endsWith("/1.wav"))
        }
    }

    @Test
    fun drawnGestureSwitchesToItsChannel() {
        open().use {
            click("Жесты")
            click("Галочка")
            click("→")
            click("↓")
            // The "Галочка" shape is recorded as the steps right, then down.
            compose.onNodeWithText("Шаги: →↓").assertExists()
            click("Привязки")
            click("▸ Спорт")
            compose.onAllNodesWithText("Жест")[0].performClick()
            click("Жесты")
            // Dragging from the left edge to the centre and then down draws right-then-down, which
            // matches the bound gesture.
            compose.onNodeWithTag("spi4ka_pad").performTouchInput { down(centerLeft); moveTo(center); moveTo(bottomCenter); up() }
            compose.waitUntil(5_000) { playing().endsWith("/5.wav") }
            compose.onNodeWithText("Сейчас: Матч").assertExists()
        }
        // Gesture bindings are saved as JSON keyed by shape name: "Check" maps to channel "5".
        assertEquals("5", JSONObject(prefs.getString("gesture_channels", "{}")!!).getString("Check"))
    }

    @Test
    fun notificationActionsActOnPlaybackAndCloseStops() {
        open().use {
            click("Первый")
            // Builds the service from the intent the app started and runs its first start command,
            // which posts the notification.
            val service = Robolectric.buildService(IptvPlaybackService::class.java, shadowOf(context as Application).nextStartedService).create().startCommand(0, 1)
            val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
            // The notification is looked up by id 44.
            fun titles() = notifications.getNotification(44).actions.map { it.title.toString() }
            // Sends the action's saved intent back to the service as a new start command, as
            // tapping the action would.
            fun tap(action: Int) = service.withIntent(shadowOf(notifications.getNotification(44).actions[action].actionIntent).savedIntent).startCommand(0, 2)
            // Action order is play/pause, sound, close; labels change with the state, but
            // positions stay the same.
            assertEquals(listOf("Pause", "Mute", "Close"), titles())
            tap(0)
            assertEquals(listOf("Play", "Mute", "Close"), titles())
            assertFalse(IptvPlayback.isPlaying())
            tap(0)
            assertTrue(IptvPlayback.isPlaying())
            tap(1)
            assertEquals(listOf("Pause", "Sound", "Close"), titles())
            tap(2)
            // Close removes the notification, stops the service itself and unloads the player.
            assertNull(notifications.getNotification(44))
            assertTrue(shadowOf(service.get()).isStoppedBySelf)
            assertNull(player.currentMediaItem)
            service.destroy()
        }
    }

    @Test
    fun pipDismissStopsPlaybackButReturnToFullScreenDoesNot() {
        open().use { scenario ->
            click("Первый")
            // Tells the activity that picture-in-picture mode has been entered or left.
            fun pip(on: Boolean) = scenario.onActivity { it.onPictureInPictureModeChanged(on, it.resources.configuration) }
            pip(true)
            // In PiP only the player is shown, so the channel list is gone.
            compose.onNodeWithText("Каналы").assertDoesNotExist()
            scenario.moveToState(Lifecycle.State.STARTED)
            pip(false)
            // Leaving PiP and then resuming is a return to full screen, so stopping afterwards
            // must keep playing.
            scenario.moveToState(Lifecycle.State.RESUMED)
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.onActivity { assertFalse(it.isFinishing) }
            // Still on channel 1, and the PiP flag has been cleared.
            assertTrue(playing().endsWith("/1.wav") && !PlaybackUiState.pipMode)
            scenario.moveToState(Lifecycle.State.RESUMED)
            pip(true)
            scenario.moveToState(Lifecycle.State.STARTED)
            pip(false)
            // Leaving PiP while only started and then stopping counts as a dismissal: the activity
            // finishes and playback is unloaded.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.onActivity { assertTrue(it.isFinishing) }
            assertNull(player.currentMediaItem)
        }
    }
}
