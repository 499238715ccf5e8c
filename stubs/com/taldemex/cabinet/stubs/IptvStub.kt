/* Stand-in endpoints of the program's backend for IPTV channels and the playable stream. */
package com.taldemex.cabinet.stubs

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/** The IPTV data of one stub server: category title -> channels (id to name), and each stream served. */
class IptvState {
    val categories = linkedMapOf(
        "Новости" to linkedMapOf("1" to "Первый", "2" to "Россия 24"),
        "Кино" to linkedMapOf("3" to "Кинохит", "4" to "Комедия"),
        "Спорт" to linkedMapOf("5" to "Матч", "6" to "Футбол"),
    )
    val served = CopyOnWriteArrayList<String>()
}

private val iptvStates = Collections.synchronizedMap(WeakHashMap<StubServer, IptvState>())

val StubServer.iptv: IptvState get() = iptvStates.getOrPut(this) { IptvState() }

/**
 * One second of 8-bit mono PCM at 8 kHz as WAV, a square tone whose pitch follows the channel.
 * The frame sends replies as UTF-8 text, so every byte (header and samples) stays below 0x80.
 */
private fun iptvWav(channel: Int): String {
    val n = 8000
    fun le(value: Int, bytes: Int) = String(CharArray(bytes) { ((value shr (8 * it)) and 0xFF).toChar() })
    val samples = String(CharArray(n) { if (it / (4 + channel) % 2 == 0) ' ' else '`' })
    return "RIFF" + le(36 + n, 4) + "WAVEfmt " + le(16, 4) + le(1, 2) + le(1, 2) + le(n, 4) + le(n, 4) +
        le(1, 2) + le(8, 2) + "data" + le(n, 4) + samples
}

internal fun StubServer.installIptv() {
    route("GET", "/api/v1/iptv/categories") {
        val items = JSONArray()
        iptv.categories.forEach { (title, channels) ->
            val list = JSONArray()
            channels.forEach { (id, name) ->
                list.put(JSONObject().put("id", id).put("name", name)
                    .put("playback_url", "/api/v1/iptv/streams/$id").put("playable_url", "/api/v1/iptv/streams/$id.wav"))
            }
            items.put(JSONObject().put("title", title).put("channels", list))
        }
        JSONObject().put("items", items)
    }
    route("GET", "/api/v1/iptv/streams/(\\d+)(?:\\.wav)?") { call ->
        val id = call.groups[1]
        if (iptv.categories.values.none { id in it }) throw StubError(404, "Канал не найден")
        iptv.served += id
        iptvWav(id.toInt())
    }
}
