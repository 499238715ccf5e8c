/* Stand-in endpoints of the program's backend for clients + users (CuApi) and clients + VPN. */
package com.taldemex.cabinet.stubs

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/** In-memory clients, their users' failed sign-ins, VPN nodes and profiles. */
class ClientsUsersData {
    val clients = CopyOnWriteArrayList<JSONObject>()
    val failedLogins = CopyOnWriteArrayList<JSONObject>()
    val nodes = CopyOnWriteArrayList<JSONObject>()
    val profiles = CopyOnWriteArrayList<JSONObject>()

    fun client(id: Int) = clients.firstOrNull { it.getInt("id") == id } ?: throw StubError(404, "Клиент не найден")
    fun profile(id: Int) = profiles.firstOrNull { it.getInt("id") == id } ?: throw StubError(404, "Профиль не найден")
}

private val clientsUsersData = Collections.synchronizedMap(WeakHashMap<StubServer, ClientsUsersData>())

/** This server's clients + users / VPN data. */
val StubServer.clientsUsers: ClientsUsersData get() = clientsUsersData.getValue(this)

internal fun StubServer.installClientsUsers() {
    val d = ClientsUsersData()
    clientsUsersData[this] = d
    fun client(id: Int, name: String, email: String) = d.clients.add(JSONObject().put("id", id).put("name", name).put("email", email))
    client(1, "ООО Ромашка", "office@romashka.example")
    client(2, "ИП Петров", "petrov@mail.example")
    client(3, "Анна Сидорова", "anna@mail.example")
    repeat(3) { d.failedLogins.add(JSONObject().put("client_id", 1).put("login", "office@romashka.example")) }
    d.nodes.add(JSONObject().put("id", 1).put("name", "Москва-1").put("host", "msk1.vpn.example"))
    d.nodes.add(JSONObject().put("id", 2).put("name", "Амстердам").put("host", "ams.vpn.example"))
    fun profile(id: Int, clientId: Int, nodeId: Int, name: String, status: String) =
        d.profiles.add(JSONObject().put("id", id).put("client_id", clientId).put("node_id", nodeId).put("name", name).put("status", status))
    profile(11, 1, 1, "office-laptop", "active")
    profile(12, 1, 2, "office-phone", "paused")
    profile(21, 2, 1, "petrov-home", "paused")

    route("GET", "/api/v1/cu/clients") { call ->
        user(call)
        JSONArray(d.clients.map { c -> JSONObject(c.toString()).put("failed_logins", d.failedLogins.count { it.getInt("client_id") == c.getInt("id") }) })
    }
    route("DELETE", "/api/v1/cu/clients/(\\d+)") { call ->
        user(call)
        val c = d.client(call.int(1))
        d.clients.remove(c)
        d.failedLogins.removeIf { it.getInt("client_id") == c.getInt("id") }
        d.profiles.removeIf { it.getInt("client_id") == c.getInt("id") }
        JSONObject().put("ok", true)
    }
    route("POST", "/api/v1/cu/clients/(\\d+)/reset-login-attempts") { call ->
        user(call)
        val id = d.client(call.int(1)).getInt("id")
        val cleared = d.failedLogins.filter { it.getInt("client_id") == id }
        d.failedLogins.removeAll(cleared.toSet())
        JSONObject().put("cleared", cleared.size)
    }
    route("GET", "/api/v1/vpn/nodes") { call -> user(call); JSONArray(d.nodes) }
    route("GET", "/api/v1/vpn/profiles") { call -> user(call); JSONArray(d.profiles) }
    route("POST", "/api/v1/vpn/profiles/(\\d+)/(pause|resume)") { call ->
        user(call)
        d.profile(call.int(1)).put("status", if (call.groups[2] == "pause") "paused" else "active")
    }
    route("GET", "/api/v1/vpn/profiles/(\\d+)/config") { call ->
        user(call)
        val p = d.profile(call.int(1))
        val node = d.nodes.first { it.getInt("id") == p.getInt("node_id") }
        val config = "[Interface]\n# ${p.getString("name")}\nPrivateKey = ${UUID.randomUUID()}\n\n[Peer]\nEndpoint = ${node.getString("host")}:51820\n"
        JSONObject().put("file_name", p.getString("name") + ".conf").put("config", config)
    }
    route("DELETE", "/api/v1/vpn/profiles/(\\d+)") { call ->
        user(call)
        d.profiles.remove(d.profile(call.int(1)))
        JSONObject().put("ok", true)
    }
}
