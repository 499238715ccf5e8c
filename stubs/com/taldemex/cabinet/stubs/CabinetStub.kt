/* Stand-in endpoints of the program's backend for the cabinet and moderation. */
package com.taldemex.cabinet.stubs

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

private fun records(vararg rows: Map<String, Any>) = CopyOnWriteArrayList(rows.mapIndexed { i, row -> JSONObject(row).put("id", i + 1) })

/** The cabinet's and the moderation's in-memory records, seeded with a few rows. */
class CabinetStubData {
    val defModels = CopyOnWriteArrayList(listOf("DEF Shield Mini: 1 устройство, 199 ₽/мес", "DEF Shield Pro: 3 устройства, 399 ₽/мес"))
    val qrLinks = records(
        mapOf("title" to "Меню кафе", "url" to "https://site.example/q/menu"),
        mapOf("title" to "Wi-Fi гостей", "url" to "https://site.example/q/wifi"),
    )
    val redirects = records(mapOf("from" to "/promo", "to" to "https://site.example/sale"))
    val operations = records(
        mapOf("title" to "Оплата DEF Shield Pro", "amount" to "-399 ₽"),
        mapOf("title" to "Пополнение баланса", "amount" to "+1000 ₽"),
    )
    val publications = records(
        mapOf("author" to "Анна", "text" to "Открыли новый пункт выдачи"),
        mapOf("author" to "Игорь", "text" to "Скидки выходного дня"),
    )
    val comments = records(mapOf("author" to "Олег", "text" to "Когда откроетесь?"), mapOf("author" to "Вера", "text" to "Спасибо!"))
    val messages = records(mapOf("author" to "Мария", "text" to "Прошу проверить публикацию"))
    val polls = records(mapOf("question" to "Удобен ли новый кабинет?", "votes" to 12))
}

private val cabinetData = WeakHashMap<StubServer, CabinetStubData>()

/** This server's cabinet and moderation records. */
val StubServer.cabinet: CabinetStubData get() = synchronized(cabinetData) { cabinetData.getOrPut(this) { CabinetStubData() } }

private fun List<JSONObject>.byId(id: Int) = firstOrNull { it.getInt("id") == id } ?: throw StubError(404, "Запись не найдена")

internal fun StubServer.installCabinet() {
    val data = cabinet
    route("GET", "/api/v1/cabinet") { call ->
        user(call)
        JSONObject()
            .put("status", "Активен · QR ссылок: ${data.qrLinks.size} · редиректов: ${data.redirects.size} · операций: ${data.operations.size}")
            .put("def_models", JSONArray(data.defModels))
            .put("qr_links", JSONArray(data.qrLinks))
            .put("redirects", JSONArray(data.redirects))
            .put("operations", JSONArray(data.operations))
    }
    route("GET", "/api/v1/cabinet/search") { call ->
        user(call)
        val query = call.query["q"].orEmpty().trim()
        if (query.isEmpty()) throw StubError(400, "Введите запрос")
        JSONArray((data.qrLinks + data.operations).filter { it.getString("title").contains(query, ignoreCase = true) })
    }
    route("DELETE", "/api/v1/cabinet/qr-links/(\\d+)") { call ->
        user(call)
        data.qrLinks.remove(data.qrLinks.byId(call.int(1)))
        JSONObject().put("ok", true)
    }
    route("DELETE", "/api/v1/cabinet/redirects") { call ->
        user(call)
        val deleted = data.redirects.size
        data.redirects.clear()
        JSONObject().put("deleted", deleted)
    }
    route("GET", "/api/v1/moderation") { call ->
        user(call)
        JSONObject().put("publications", JSONArray(data.publications)).put("comments", JSONArray(data.comments))
            .put("messages", JSONArray(data.messages)).put("polls", JSONArray(data.polls))
    }
    fun list(kind: String) = if (kind == "publications") data.publications else data.comments
    route("PUT", "/api/v1/moderation/(publications|comments)/(\\d+)") { call ->
        user(call)
        val text = call.body.optString("text").trim()
        if (text.isEmpty()) throw StubError(400, "Пустой текст")
        list(call.groups[1]).byId(call.int(2)).put("text", text)
    }
    route("DELETE", "/api/v1/moderation/(publications|comments)/(\\d+)") { call ->
        user(call)
        val rows = list(call.groups[1])
        rows.remove(rows.byId(call.int(2)))
        JSONObject().put("ok", true)
    }
}
