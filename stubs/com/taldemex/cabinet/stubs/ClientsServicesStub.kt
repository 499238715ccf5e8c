/* Stand-in endpoints of the program's backend for clients + services (CsApi). */
package com.taldemex.cabinet.stubs

import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/** The workbench's in-memory data: clients (with their failed sign-ins), their services, service requests with messages. */
class ClientsServicesData {
    var nextId = 100
    val clients = CopyOnWriteArrayList(listOf(
        JSONObject().put("id", 1).put("name", "Анна Смирнова").put("phone", "+7 901 000-11-22").put("email", "anna@example.com").put("failed_logins", 3),
        JSONObject().put("id", 2).put("name", "ООО Вектор").put("phone", "+7 902 333-44-55").put("email", "office@vector.example").put("failed_logins", 0)
    ))
    val services = CopyOnWriteArrayList(listOf(service(10, 1, "Интернет 100", "700"), service(11, 1, "IPTV", "300"), service(12, 2, "VPN", "250")))
    val requests = CopyOnWriteArrayList(listOf(
        request(20, clients[0], "Не работает интернет", "new", "С утра нет связи"),
        request(21, clients[1], "Счёт за март", "in_progress", "Пришлите счёт, пожалуйста")
    ))

    private fun service(id: Int, clientId: Int, name: String, monthly: String) = JSONObject().put("id", id).put("client_id", clientId).put("name", name)
        .put("status", "active").put("period", "месяц").put("monthly", monthly).put("discounted", "").put("yearly", "").put("note", "").put("notes", "")

    private fun request(id: Int, client: JSONObject, title: String, status: String, text: String) = JSONObject().put("id", id)
        .put("client_id", client.getInt("id")).put("client_name", client.getString("name")).put("title", title).put("status", status)
        .put("operator_note", "").put("reminder_date", "").put("reminder_weekly", false)
        .put("messages", JSONArray().put(JSONObject().put("author", client.getString("name")).put("text", text).put("created_at", Instant.now().toString())))
}

private val clientsServicesData = Collections.synchronizedMap(WeakHashMap<StubServer, ClientsServicesData>())

/** This server's clients + services data. */
val StubServer.clientsServices: ClientsServicesData get() = clientsServicesData.getOrPut(this) { ClientsServicesData() }

internal fun StubServer.installClientsServices() {
    val data = clientsServices
    val statuses = setOf("new", "in_progress", "done")
    fun items(list: List<JSONObject>) = JSONObject().put("items", JSONArray(list))
    fun matches(query: String?, vararg texts: String) = query.isNullOrBlank() || texts.any { it.contains(query.trim(), ignoreCase = true) }
    fun request(call: StubCall) = data.requests.firstOrNull { it.getInt("id") == call.int(1) } ?: throw StubError(404, "Заявка не найдена")
    fun client(call: StubCall) = data.clients.firstOrNull { it.getInt("id") == call.int(1) } ?: throw StubError(404, "Клиент не найден")
    fun service(call: StubCall) = data.services.firstOrNull { it.getInt("id") == call.int(1) } ?: throw StubError(404, "Услуга не найдена")
    fun servicesOf(clientId: Int) = items(data.services.filter { it.getInt("client_id") == clientId })
    fun fill(service: JSONObject, body: JSONObject): JSONObject {
        if (body.optString("name").isBlank()) throw StubError(400, "Укажите название услуги")
        listOf("name", "status", "period", "monthly", "discounted", "yearly", "note", "notes").forEach { service.put(it, body.optString(it).trim()) }
        if (service.getString("status").isEmpty()) service.put("status", "active")
        return service
    }

    route("GET", "/api/v1/cs/me") { call -> user(call) }
    route("GET", "/api/v1/cs/requests") { call ->
        user(call)
        val status = call.query["status"].orEmpty()
        items(data.requests.filter { (status.isEmpty() || it.getString("status") == status) && matches(call.query["q"], it.getString("title"), it.getString("client_name")) })
    }
    route("PUT", "/api/v1/cs/requests/(\\d+)") { call ->
        user(call)
        val status = call.body.optString("status")
        if (status !in statuses) throw StubError(400, "Неизвестный статус заявки")
        JSONObject().put("request", request(call).put("status", status).put("operator_note", call.body.optString("operator_note"))
            .put("reminder_date", call.body.optString("reminder_date")).put("reminder_weekly", call.body.optBoolean("reminder_weekly")))
    }
    route("POST", "/api/v1/cs/requests/(\\d+)/messages") { call ->
        val author = user(call).optString("name")
        val request = request(call)
        val text = call.body.optString("text").trim()
        if (text.isEmpty()) throw StubError(400, "Пустой ответ")
        request.getJSONArray("messages").put(JSONObject().put("author", author).put("text", text).put("created_at", Instant.now().toString()))
        call.body.optString("status").takeIf { it in statuses }?.let { request.put("status", it) }
        JSONObject().put("request", request)
    }
    route("DELETE", "/api/v1/cs/requests/(\\d+)") { call ->
        user(call)
        data.requests.remove(request(call))
        JSONObject().put("ok", true)
    }
    route("GET", "/api/v1/cs/clients") { call ->
        user(call)
        items(data.clients.filter { matches(call.query["q"], it.getString("name"), it.getString("phone"), it.getString("email")) })
    }
    route("POST", "/api/v1/cs/clients/(\\d+)/login-attempts/reset") { call ->
        user(call)
        val client = client(call)
        val cleared = client.getInt("failed_logins")
        client.put("failed_logins", 0)
        JSONObject().put("cleared", cleared)
    }
    route("GET", "/api/v1/cs/clients/(\\d+)/services") { call ->
        user(call)
        servicesOf(client(call).getInt("id"))
    }
    route("POST", "/api/v1/cs/clients/(\\d+)/services") { call ->
        user(call)
        val clientId = client(call).getInt("id")
        data.services += fill(JSONObject().put("id", data.nextId++).put("client_id", clientId), call.body)
        servicesOf(clientId)
    }
    route("PUT", "/api/v1/cs/services/(\\d+)") { call ->
        user(call)
        servicesOf(fill(service(call), call.body).getInt("client_id"))
    }
    route("DELETE", "/api/v1/cs/services/(\\d+)") { call ->
        user(call)
        val service = service(call)
        data.services.remove(service)
        servicesOf(service.getInt("client_id"))
    }
}
