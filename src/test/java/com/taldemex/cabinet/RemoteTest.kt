package com.taldemex.cabinet

import android.app.AlarmManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.*
import com.taldemex.cabinet.RemoteKey.*
import com.taldemex.cabinet.stubs.TvStandIn
import com.taldemex.cabinet.stubs.sharedMacros
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.util.Calendar
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNsdManager

@Config(qualifiers = "w900dp-h1900dp")
class RemoteTest : StubTest() {
    private val tv = TvStandIn()
    private val type = RemoteDiscovery.SERVICE_TYPE
    /**
     * Re-extracts the shadow on every access, from the application context's `NsdManager`.
     */
    private val nsd get() = Shadow.extract<ShadowNsdManager>(context.getSystemService(NsdManager::class.java))

    @After
    fun closeTv() = tv.close()

    /**
     * Maps keys to key codes, the form in which `tv.keys` is compared.
     */
    private fun keys(vararg keys: RemoteKey) = keys.map { it.keyCode }
    private fun text(t: String) = compose.onNodeWithText(t)
    private fun tag(t: String) = compose.onNodeWithTag(t)
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5_000, condition)
    /**
     * Passes when any node in the merged tree contains `t` as a substring; `waitUntil` throws if
     * that does not happen within 5 seconds.
     */
    private fun shown(t: String) = waitFor { compose.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** The stand-in TV is found through Robolectric's NSD shadow, then picked. */
    private fun pickTv() {
        // The app registers its discovery listener asynchronously, and before that there is no
        // listener to report the service to.
        waitFor { !nsd.getDiscoveryListeners(type).isNullOrEmpty() }
        val info = NsdServiceInfo().apply { serviceName = "Гостиная"; serviceType = type }
        // `single()` fails if the app registered more than one discovery listener.
        // `onServiceFound` must lead the app to call `resolveService`, which is what creates the
        // resolve listener used next.
        nsd.getDiscoveryListeners(type)!!.single().onServiceFound(info)
        nsd.getResolveListeners(info)!!.single().onServiceResolved(info.apply { host = InetAddress.getByName("127.0.0.1"); port = tv.port })
        // Picks the row by substring because the row shows more than the bare service name.
        compose.onNodeWithText("Гостиная", substring = true).performClick()
    }

    /**
     * Strokes 160 px right in four steps, then 160 px down in four steps. The drawing test expects
     * this shape to be stored as "RD".
     */
    private fun draw() = tag("drawPad").performTouchInput {
        down(Offset(40f, 40f)); repeat(4) { moveBy(Offset(40f, 0f)) }; repeat(4) { moveBy(Offset(0f, 40f)) }; up()
    }

    @Test
    fun findsPicksAndRemembersTv() {
        launch(null).use { pickTv(); text("Телевизор: Гостиная").assertExists() }
        // Once the picked activity is closed, no discovery listener remains, so discovery has been
        // stopped.
        assertTrue(nsd.getDiscoveryListeners(type).isNullOrEmpty())
        launch(null).use { text("Телевизор: Гостиная").assertExists() }
        assertEquals(tv.port, RemotePrefs.chosen(context)!!.port)
    }

    @Test
    fun dpadKeysAndHoldToRepeat() = launch(null).use {
        pickTv()
        tag("key-DpadUp").performClick()
        waitFor { tv.keys == keys(DpadUp) }
        val down = tag("key-DpadDown")
        // `down` without `up` keeps the key pressed, which drives the repeat.
        down.performTouchInput { down(center) }
        // Four entries means the one DpadUp plus at least three repeats of DpadDown.
        waitFor { tv.keys.size >= 4 }
        down.performTouchInput { up() }
        // Dropping the first (DpadUp) entry, every remaining entry must be DpadDown.
        assertEquals(keys(DpadDown), tv.keys.drop(1).distinct())
        shown("Отправлено: Вниз")
    }

    @Test
    fun touchpadSurfaceSendsOneKeyPerDrag() = launch(null).use {
        pickTv()
        text("Touchpad").performClick()
        // The touchpad mode hides the d-pad keys.
        tag("key-DpadUp").assertDoesNotExist()
        tag("touchpad").performTouchInput { swipeLeft() }
        // Comparing the whole list proves one swipe yields one key, not one key per move event.
        waitFor { tv.keys == keys(DpadLeft) }
    }

    @Test
    fun quickAppLaunchesOnTv() = launch(null).use {
        pickTv()
        text("YT").performClick()
        waitFor { tv.launches == listOf("com.google.android.youtube.tv") }
        shown("Запущено: YouTube")
    }

    /**
     * The macro is created in one launch and found and deleted in a second, so both saving and
     * deleting go through `RemotePrefs`.
     */
    @Test
    fun editorSavesRunsKeepsAndDeletesMacro() {
        launch(null).use {
            pickTv()
            text("Редактор").performClick()
            text("Название макроса").performTextInput("Вход")
            // `[0]` is used because several nodes show the same key label.
            compose.onAllNodesWithText("Вверх")[0].performClick()
            compose.onAllNodesWithText("Вправо")[0].performClick()
            text("Сохранить макрос").performClick()
            text("Вход").performClick()
            // Tapping the saved macro's name runs its steps in order.
            waitFor { tv.keys == keys(DpadUp, DpadRight) }
        }
        launch(null).use {
            text("Редактор").performClick()
            text("Вход: Вверх, Вправо").assertExists()
            text("Удалить").performClick()
            text("Вход").assertDoesNotExist()
        }
        assertEquals(emptyList<TvMacro>(), RemotePrefs.macros(context))
    }

    @Test
    fun drawnShapeSendsItsKey() = launch(null).use {
        pickTv()
        text("Редактор").performClick()
        // The `drawKeys` ancestor picks the assignable "Вниз" chip rather than other nodes with
        // that label. The first `draw` teaches the shape, and the second is recognised and sent as
        // DpadDown.
        compose.onNode(hasText("Вниз") and hasAnyAncestor(hasTestTag("drawKeys"))).performClick()
        draw()
        text("Вниз ✓").assertExists()
        draw()
        waitFor { tv.keys == keys(DpadDown) }
        assertEquals("RD", RemotePrefs.drawings(context)["DpadDown"])
    }

    @Test
    fun recorderRecordsSentKeysBetweenTriggers() = launch(null).use {
        pickTv()
        text("Запись").performClick()
        // Requiring a click action separates the OK button from other nodes that read "OK".
        compose.onNode(hasText("OK") and hasClickAction()).performClick()
        listOf("key-DpadCenter", "key-DpadUp", "key-DpadLeft", "key-DpadCenter").forEach { tag(it).performClick() }
        text("Запись 1: Вверх, Влево").assertExists()
        waitFor { tv.keys == keys(DpadUp, DpadLeft) }
    }

    @Test
    fun shareSendsMacroToServer() {
        // Seeds a macro, so no TV needs to be picked for sharing.
        RemotePrefs.saveMacros(context, listOf(TvMacro("m1", "Вход", listOf(DpadUp))))
        launch(null).use {
            text("Поделиться").performClick()
            // Index 1 selects the second node reading "Вход", since the macro name appears more
            // than once.
            compose.onAllNodesWithText("Вход")[1].performClick()
            text("Отправить макрос").performClick()
            // The first send has no recipient and must be refused with this prompt.
            shown("Укажите, кому отправить макрос")
            text("Кому (ID пульта)").performTextInput("kitchen")
            text("Отправить макрос").performClick()
            shown("Макрос отправлен через сервер")
        }
        // Each shared record is flattened to target:id:steps, with steps as the JSON array text
        // the server stored.
        assertEquals(listOf("kitchen:m1:[\"DpadUp\"]"), server.sharedMacros.map { "${it["target"]}:${it["id"]}:${it["steps"]}" })
    }

    @Test
    fun powerTimerKeepsDaysAndSendsPowerAtAlarm() = launch(null).use {
        pickTv()
        text("Таймер").performClick()
        text("Пн").performClick()
        text("Ср").performClick()
        // `performTextReplacement` clears the field first, so the second call does not append to
        // "7:30".
        fun save(time: String) = text("Время включения (ЧЧ:ММ)").performTextReplacement(time).also { text("Сохранить таймер").performClick() }
        save("7:30")
        // "7:30" is rejected: the hour must have two digits.
        text("Время в формате ЧЧ:ММ").assertExists()
        save("07:30")
        text("Таймер сохранён: ТВ включится в 07:30").assertExists()
        // `Calendar` numbers Sunday as 1, so Monday is 2 and Wednesday is 4.
        assertEquals(setOf(2, 4), PowerTimer.days(context)) // Monday, Wednesday
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm()!!
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtMs }
        // The next alarm must fall on one of the saved days at 07:30.
        assertTrue(at[Calendar.DAY_OF_WEEK] in PowerTimer.days(context) && at[Calendar.HOUR_OF_DAY] == 7 && at[Calendar.MINUTE] == 30)
        alarms.fireAlarm(alarm)
        // Fires the alarm, then idles the main looper so its broadcast is handled before waiting
        // for the Power key.
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { tv.keys == keys(Power) }
    }

    @Test
    fun keysNeedAReachableChosenTv() = launch(null).use {
        tag("key-DpadUp").performClick()
        // With no TV chosen, a key tap only shows this prompt.
        text("Сначала выберите телевизор").assertExists()
        pickTv()
        tv.close()
        tag("key-DpadUp").performClick()
        shown("Ошибка ТВ")
    }

    @Test
    fun protoWireRules() {
        // The tag is field 1 with wire type 0, giving 0x08. 300 is 0b10_0101100, so its low 7 bits
        // are 0x2C, which becomes 0xAC with the continuation bit set, followed by 300 >> 7 = 2.
        assertArrayEquals(byteArrayOf(0x08, 0xAC.toByte(), 0x02), ProtoWire.varint(1, 300))
        fun frame(size: Int) = ByteArrayOutputStream().also { ProtoWire.writeFrame(it, ByteArray(size)) }.toByteArray().inputStream()
        // 262_144 bytes (256 KiB) is the largest frame `readFrame` accepts; one byte more throws.
        assertEquals(262_144, ProtoWire.readFrame(frame(262_144)).size)
        assertThrows(IllegalArgumentException::class.java) { ProtoWire.readFrame(frame(262_145)) }
        val payload = ProtoWire.message(ProtoWire.varint(1, 7), ProtoWire.string(2, "abc"), ProtoWire.varint(3, 1))
        assertEquals(listOf(1, 2, 3), ProtoWire.fields(payload).map { it.number })
        // `varint(3, 1)` is two bytes (0x18, 0x01), so cutting three bytes removes field 3 and the
        // last byte of "abc". `fields` then yields only field 1 instead of throwing on the cut
        // field 2.
        assertEquals(listOf(1), ProtoWire.fields(payload.copyOf(payload.size - 3)).map { it.number })
    }
}
