/*
 * Stand-in for the program's backend (default https://site.example): a small in-memory HTTP
 * server on a loopback port that serves only the endpoints the app's own clients call. Each app's
 * endpoints live in their own file beside this one and are installed in init.
 */
package com.taldemex.cabinet.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/** A reply with an HTTP error status; the body is {"error": message}. */
class StubError(val status: Int, message: String) : Exception(message)

/** One request as a route sees it. */
class StubCall(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject, val token: String?, val groups: List<String>) {
    fun int(group: Int): Int = groups[group].toInt()
}

class StubServer(port: Int = 0) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val routes = CopyOnWriteArrayList<Triple<String, Regex, (StubCall) -> Any?>>()
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    /** Every analytics event that NativeAppAnalytics sent. */
    val analyticsEvents = CopyOnWriteArrayList<JSONObject>()

    /** The admin apps' one-time sign-in codes and the users they sign in. */
    val loginCodes = ConcurrentHashMap(mapOf("246810" to JSONObject().put("id", 1).put("name", "Оператор").put("role", "admin")))

    /** Issued access tokens and their users. */
    val tokens = ConcurrentHashMap<String, JSONObject>()

    /** The signed-in user of a call; a missing or unknown token is refused. */
    fun user(call: StubCall): JSONObject = tokens[call.token] ?: throw StubError(401, "Требуется вход")

    init {
        route("POST", "/api/v1/site-analytics/events") { analyticsEvents += it.body; JSONObject().put("ok", true) }
        route("POST", "/api/v1/auth/code") { call ->
            val user = loginCodes[call.body.optString("code").trim()] ?: throw StubError(401, "Неверный код")
            val token = UUID.randomUUID().toString()
            tokens[token] = user
            JSONObject().put("access_token", token).put("user", user)
        }
        installClientsServices()
        installClientsUsers()
        installAdminHub()
        installStore()
        installCabinet()
        installRemote()
        installIptv()
        http.createContext("/") { exchange -> serve(exchange) }
    }

    /** Adds an endpoint; [path] is a regex whose groups reach the handler. */
    fun route(method: String, path: String, handler: (StubCall) -> Any?) {
        routes += Triple(method, Regex(path), handler)
    }

    fun start(): StubServer = apply { http.start() }

    fun stop() = http.stop(0)

    private fun serve(exchange: HttpExchange) {
        val (status, reply) = try {
            val path = exchange.requestURI.path
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (key, value) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            val text = exchange.requestBody.bufferedReader(Charsets.UTF_8).use { it.readText() }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val route = routes.firstNotNullOfOrNull { (method, regex, handler) ->
                regex.matchEntire(path)?.takeIf { method == exchange.requestMethod }?.let { it to handler }
            } ?: throw StubError(404, "Not found: ${exchange.requestMethod} $path")
            val call = StubCall(exchange.requestMethod, path, query, JSONObject(text.ifBlank { "{}" }), token, route.first.groupValues)
            200 to (route.second(call) ?: JSONObject())
        } catch (e: StubError) {
            e.status to JSONObject().put("error", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.message ?: e.toString())
        }
        val bytes = when (reply) {
            is JSONObject, is JSONArray -> reply.toString()
            else -> reply.toString()
        }.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Starts the stub server alone: the first argument is the port (default 8080). */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
    println("stub server at ${server.url}")
}
