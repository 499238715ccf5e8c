/* Stand-in endpoints of the program's backend for the RU Mobile Store (RuStoreAuthApi, RuMobilePublicApi). */
package com.taldemex.cabinet.stubs

import java.util.Collections
import java.util.UUID
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/** The store's in-memory data on one stub server. */
class StoreData {
    /** Accounts: id, phone, email, first_name, last_name, password. */
    val accounts = CopyOnWriteArrayList(listOf(JSONObject().put("id", 1).put("phone", "010-1234-5678").put("email", "demo@mobicomb.test")
        .put("first_name", "Иван").put("last_name", "Петров").put("password", "mobicomb1")))
    /** Issued access tokens and their accounts. */
    val tokens = ConcurrentHashMap<String, JSONObject>()
    /** Issued captcha tokens and their answers; each is used once. */
    val captchas = ConcurrentHashMap<String, String>()
    val phones = listOf(
        phone("galaxy-s24", "Galaxy S24", "Samsung", 1_155_000), phone("galaxy-z-fold6", "Galaxy Z Fold6", "Samsung", 2_229_000),
        phone("galaxy-a55", "Galaxy A55", "Samsung", 599_500), phone("iphone-15", "iPhone 15", "Apple", 1_250_000),
        phone("iphone-15-pro", "iPhone 15 Pro", "Apple", 1_550_000),
    )
    /** Device id -> social key -> [rating 0..5 (0: none), recommended 0/1]. */
    val social = ConcurrentHashMap<String, ConcurrentHashMap<String, IntArray>>()
    /** Consultation, call, order and model requests as sent. */
    val requests = CopyOnWriteArrayList<JSONObject>()

    private fun phone(id: String, name: String, brand: String, price: Int) = JSONObject().put("id", id).put("name", name).put("brand", brand).put("price", price)

    fun stats(deviceId: String, key: String): JSONObject {
        val votes = social[deviceId].orEmpty()
        val ratings = votes.values.map { it[0] }.filter { it > 0 }
        val mine = votes[key]
        return JSONObject().put("rating_avg", if (ratings.isEmpty()) 0.0 else ratings.average()).put("rating_count", ratings.size)
            .put("recommend_count", votes.values.count { it[1] == 1 }).put("my_rating", mine?.get(0) ?: 0).put("my_recommended", mine?.get(1) == 1)
    }
}

private val stores = Collections.synchronizedMap(WeakHashMap<StubServer, StoreData>())

val StubServer.store: StoreData get() = stores.getOrPut(this) { StoreData() }

private fun digits(text: String) = text.filter(Char::isDigit)

private fun publicUser(account: JSONObject) = JSONObject(account.toString()).apply { remove("password") }

internal fun StubServer.installStore() {
    val data = store
    fun account(token: String?) = data.tokens[token] ?: throw StubError(401, "Требуется вход")
    route("POST", "/api/v1/store/auth/login") { call ->
        val login = call.body.optString("login").trim()
        val account = data.accounts.firstOrNull { (digits(login).isNotEmpty() && digits(it.optString("phone")) == digits(login)) || (login.isNotEmpty() && it.optString("email").equals(login, ignoreCase = true)) }
            ?.takeIf { it.optString("password") == call.body.optString("password") } ?: throw StubError(401, "Неверный логин или пароль")
        val token = UUID.randomUUID().toString()
        data.tokens[token] = account
        JSONObject().put("access_token", token).put("user", publicUser(account))
    }
    route("GET", "/api/v1/store/auth/me") { publicUser(account(it.token)) }
    route("GET", "/api/v1/store/auth/captcha") {
        val a = (1..9).random()
        val b = (1..9).random()
        val token = UUID.randomUUID().toString()
        data.captchas[token] = (a + b).toString()
        JSONObject().put("captcha_token", token).put("question", "$a + $b = ?")
    }
    route("POST", "/api/v1/store/auth/register") { call ->
        val b = call.body
        val answer = data.captchas.remove(b.optString("captcha_token"))
        if (answer == null || answer != b.optString("captcha_answer").trim()) throw StubError(400, "Неверный ответ проверки, обновите её")
        val phone = b.optString("phone").trim()
        val email = b.optString("email").trim()
        if (phone.isEmpty() && email.isEmpty()) throw StubError(400, "Укажите телефон или email")
        if (b.optString("password").length < 6 || b.optString("password") != b.optString("password_confirm")) throw StubError(400, "Проверьте пароль")
        if (data.accounts.any { (phone.isNotEmpty() && digits(it.optString("phone")) == digits(phone)) || (email.isNotEmpty() && it.optString("email").equals(email, true)) }) {
            throw StubError(409, "Такой аккаунт уже есть")
        }
        val account = JSONObject().put("id", (data.accounts.maxOfOrNull { it.getInt("id") } ?: 0) + 1).put("phone", phone).put("email", email)
            .put("first_name", b.optString("first_name").trim()).put("last_name", b.optString("last_name").trim()).put("password", b.optString("password"))
        data.accounts += account
        JSONObject().put("ok", true).put("user", publicUser(account))
    }
    route("POST", "/api/v1/store/account/delete") { call ->
        val account = account(call.token)
        if (account.optString("password") != call.body.optString("password")) throw StubError(403, "Неверный пароль")
        if (call.body.optString("confirm").trim() != "УДАЛИТЬ") throw StubError(400, "Подтвердите словом УДАЛИТЬ")
        data.accounts.remove(account)
        data.tokens.values.removeAll { it === account }
        JSONObject().put("ok", true)
    }
    route("GET", "/api/v1/store/phones") { call ->
        val query = call.query["q"].orEmpty().trim()
        val key = call.query["key"].orEmpty()
        JSONArray(data.phones.filter { "${it.optString("brand")} ${it.optString("name")}".contains(query, ignoreCase = true) }
            .map { JSONObject(it.toString()).put("social", data.stats(it.getString("id"), key)) })
    }
    route("POST", "/api/v1/store/phones/([^/]+)/social") { call ->
        val id = call.groups[1]
        if (data.phones.none { it.getString("id") == id }) throw StubError(404, "Модель не найдена")
        val key = call.body.optString("key")
        val rating = call.body.optInt("rating")
        if (key.isBlank() || rating !in 0..5) throw StubError(400, "Неверная оценка")
        data.social.getOrPut(id) { ConcurrentHashMap() }[key] = intArrayOf(rating, if (call.body.optBoolean("recommended")) 1 else 0)
        data.stats(id, key)
    }
    route("POST", "/api/v1/store/requests") { call ->
        val kind = call.body.optString("kind")
        if (kind !in setOf("consultation", "call", "order", "model")) throw StubError(400, "Неизвестная заявка")
        if (digits(call.body.optString("phone")).length < 5) throw StubError(400, "Укажите телефон")
        if (kind == "order" && data.phones.none { it.getString("id") == call.body.optString("device_id") }) throw StubError(404, "Модель не найдена")
        val request = JSONObject(call.body.toString()).put("id", data.requests.size + 1).put("status", "new")
        data.requests += request
        JSONObject().put("id", request.getInt("id")).put("status", "new")
    }
}
