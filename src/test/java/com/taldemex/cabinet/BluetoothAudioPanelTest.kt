/*
 * Tests the Bluetooth audio panel, using bonded devices faked through Robolectric shadows and
 * reading results back from the ru_mobile_bt_audio preferences. Helpers scroll the panel tagged
 * bt_audio_panel to a node before clicking it. saved() turns a stored JSON array into names, with
 * null for empty slots. The tests cover the order of saved devices, putting a device into an audio
 * module slot, and the audio profile being kept when the panel is closed and reopened.
 */
package com.taldemex.cabinet

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class BluetoothAudioPanelTest : StubTest() {
    private val prefs get() = context.getSharedPreferences("ru_mobile_bt_audio", 0)

    @Before
    fun grantBluetooth() = shadowOf(context as Application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)

    /**
     * Each name gets a fixed address that ends in its index, for example 00:11:22:33:44:01 for the
     * second name.
     */
    private fun bonded(vararg names: String) = shadowOf(context.getSystemService(BluetoothManager::class.java)!!.adapter).setBondedDevices(
        names.mapIndexed { i, n -> ShadowBluetoothDevice.newInstance("00:11:22:33:44:0$i").also { shadowOf(it).setName(n) } }.toSet()
    )

    private fun openPanel() = compose.onNodeWithText("Bluetooth audio").performClick()

    private fun click(text: String) {
        compose.onNodeWithTag("bt_audio_panel").performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun plus(label: String) {
        compose.onNodeWithTag("bt_audio_panel").performScrollToNode(hasTestTag(label))
        // Several rows show a plus sign, and matching the one inside the tagged row picks the
        // right control.
        compose.onNode(hasText("+") and hasAnyAncestor(hasTestTag(label))).performClick()
    }

    /**
     * optJSONObject gives null for entries that are not objects, so an empty module slot reads as
     * null.
     */
    private fun saved(key: String) = JSONArray(prefs.getString(key, "[]")).let { a -> List(a.length()) { a.optJSONObject(it)?.getString("name") } }

    @Test
    fun tappedDeviceMovesToFrontOfSavedListOnce() {
        bonded("JBL", "Sony")
        launch(null).use {
            openPanel()
            click("Sony")
            compose.onNodeWithText("BT в слоте 1: Sony").assertExists()
            // With no TV saved, choosing a device reports that input 1 is missing; the next test
            // saves one TV, and there this message is absent.
            compose.onNodeWithText("Выбранный вход 1 не найден на TV").assertExists()
            click("JBL")
            click("Sony")
            // Tapping JBL and then Sony again leaves Sony first, with no duplicate entries.
            assertEquals(listOf("Sony", "JBL"), saved("bt_saved_devices"))
        }
    }

    @Test
    fun deviceGoesIntoAudioModuleSlotPaddedToFive() {
        RemoteDeviceStore.save(context, listOf(RemoteDevice("Гостиная", "127.0.0.1", 6466)))
        bonded("JBL")
        launch(null).use {
            openPanel()
            click("JBL")
            compose.onNodeWithText("Выбранный вход 1 не найден на TV").assertDoesNotExist()
            click("3: —")
            click("В модуль 3: JBL")
            compose.onNodeWithText("Audio module 3: JBL -> Гостиная").assertExists()
            compose.onNodeWithText("3: JBL").assertExists()
            // Only slot 3 was filled, yet the stored list has five entries and the other four are
            // null.
            assertEquals(listOf(null, null, "JBL", null, null), saved("bt_audio_modules"))
        }
    }

    @Test
    fun profileChangesAreSavedAndRestoredOnReopen() {
        RemoteDeviceStore.save(context, listOf(RemoteDevice("Гостиная", "127.0.0.1", 1), RemoteDevice("Спальня", "127.0.0.1", 2)))
        launch(null).use {
            openPanel()
            listOf("Левый", "HDMI ARC", "TV 2: Спальня", "Синхронизация", "Atmos", "Музыка").forEach { click(it) }
            listOf("Низкие", "Задержка", "Высота").forEach { plus(it) }
            // Opening it twice closes and reopens the panel, so the values checked next come from
            // what was saved.
            openPanel()
            openPanel()
            click("Задержка: 10 мс")
            plus("Бас")
            val p = JSONObject(prefs.getString("bt_audio_profile", null)!!)
            val keys = listOf("role", "audioSource", "targetTvSlot", "syncEnabled", "atmosEnabled", "atmosMode", "syncDelay", "atmosHeight", "atmosCenter", "atmosBass")
            // Choosing the second TV stores targetTvSlot 1, and one plus on Низкие gives eq
            // [1,0,0].
            assertEquals("Левый HDMI ARC 1 true true Музыка 10 6 5 6 [1,0,0]", (keys.map { p.get(it) } + p.get("eq")).joinToString(" "))
        }
    }
}
