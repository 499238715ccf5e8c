package com.taldemex.cabinet

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Calendar
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The remote's own client of a TV: each command is one ProtoWire frame over a TCP connection to the
 * TV (field 10: a key, its key code in field 1; field 90: an app launch, the package in field 1).
 * The TV answers with one frame: field 1 is 1 when it did it, field 2 its text.
 */
class TvLink(private val device: RemoteDevice) {
    suspend fun sendKey(key: RemoteKey): String = send(ProtoWire.message(10, ProtoWire.varint(1, key.keyCode)))

    suspend fun launchApp(app: QuickApp): String = send(ProtoWire.message(90, ProtoWire.string(1, app.packageName)))

    private suspend fun send(payload: ByteArray): String = withContext(order) {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(device.host, device.port), 3_000)
            socket.soTimeout = 5_000
            ProtoWire.writeFrame(socket.getOutputStream(), payload)
            val reply = ProtoWire.fields(ProtoWire.readFrame(socket.getInputStream()))
            val text = reply.firstOrNull { it.number == 2 }?.data?.toString(Charsets.UTF_8).orEmpty()
            check(reply.any { it.number == 1 && it.value == 1 }) { text.ifBlank { "ТВ не выполнил команду" } }
            text
        }
    }

    private companion object {
        // One thread runs the commands in the order they were given, so keys reach the TV in the order they were pressed.
        val order = Executors.newSingleThreadExecutor { Thread(it, "tv-link").apply { isDaemon = true } }.asCoroutineDispatcher()
    }
}

/** What the remote keeps beside the known TVs: the chosen TV, the macros, the drawn shapes, the power timer. */
object RemotePrefs {
    fun prefs(context: Context) = context.getSharedPreferences("ru_mobile_remote", Context.MODE_PRIVATE)

    fun chosen(context: Context): RemoteDevice? = prefs(context).getString("chosen_device", null)?.let(::JSONObject)
        ?.let { RemoteDevice(it.getString("name"), it.getString("host"), it.getInt("port")) }

    fun choose(context: Context, device: RemoteDevice) = prefs(context).edit()
        .putString("chosen_device", JSONObject().put("name", device.name).put("host", device.host).put("port", device.port).toString()).apply()

    fun macros(context: Context): List<TvMacro> = JSONArray(prefs(context).getString("macros", "[]")).let { array ->
        List(array.length()) { array.getJSONObject(it) }.map { json ->
            val steps = json.getJSONArray("steps")
            TvMacro(json.getString("id"), json.getString("name"), List(steps.length()) { RemoteKey.valueOf(steps.getString(it)) })
        }
    }

    fun saveMacros(context: Context, macros: List<TvMacro>) =
        prefs(context).edit().putString("macros", JSONArray(macros.map { it.toJson() }).toString()).apply()

    /** Drawn shapes by RemoteKey.name. */
    fun drawings(context: Context): Map<String, String> = JSONObject(prefs(context).getString("drawings", "{}")!!).let { json ->
        json.keys().asSequence().associateWith { json.getString(it) }
    }

    fun saveDrawings(context: Context, drawings: Map<String, String>) =
        prefs(context).edit().putString("drawings", JSONObject(drawings).toString()).apply()
}

/** The TV's power timer: days (Calendar.DAY_OF_WEEK) and time kept in prefs; AlarmManager wakes TvPowerAlarmReceiver then. */
object PowerTimer {
    fun days(context: Context): Set<Int> = RemotePrefs.prefs(context).getStringSet("power_days", emptySet())!!.map(String::toInt).toSet()

    fun time(context: Context): String = RemotePrefs.prefs(context).getString("power_time", "07:00")!!

    /** Keeps the days and the time and sets the alarm; returns the message to show. */
    fun save(context: Context, days: Set<Int>, time: String): String {
        if (!Regex("([01]\\d|2[0-3]):[0-5]\\d").matches(time)) return "Время в формате ЧЧ:ММ"
        RemotePrefs.prefs(context).edit().putStringSet("power_days", days.map(Int::toString).toSet()).putString("power_time", time).apply()
        return if (schedule(context) == null) "Таймер выключен" else "Таймер сохранён: ТВ включится в $time"
    }

    /** Sets the alarm for the next chosen day at the kept time, or cancels it when no day is chosen. */
    fun schedule(context: Context): Long? {
        val (hour, minute) = time(context).split(":").map(String::toInt)
        val now = Calendar.getInstance()
        val next = (0..7).map { day ->
            (now.clone() as Calendar).apply {
                add(Calendar.DAY_OF_YEAR, day)
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }.firstOrNull { it.get(Calendar.DAY_OF_WEEK) in days(context) && it.after(now) }?.timeInMillis
        val alarms = context.getSystemService(AlarmManager::class.java)!!
        val operation = PendingIntent.getBroadcast(context, 0, Intent(context, TvPowerAlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (next == null) alarms.cancel(operation) else alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, operation)
        return next
    }
}

/** The power timer's alarm: sets the next alarm and sends the power key to the chosen TV. */
class TvPowerAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        PowerTimer.schedule(context)
        val device = RemotePrefs.chosen(context) ?: return
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { TvLink(device).sendKey(RemoteKey.Power) }
            pending.finish()
        }
    }
}
