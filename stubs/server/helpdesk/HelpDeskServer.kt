// Stand-in for the help-desk server that the SDK talks to (the real one can't be had here): the JDK's HTTP server
// on loopback, data kept in memory and seeded from helpdesk-data.json beside this file. It looks data up and stores
// what is posted; it makes up nothing. Each route is one line in `init`.
package helpdesk

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class HelpDeskServer private constructor(port: Int) {
    /** What a route gets: the path's groups, the query's parameters and the posted JSON body. */
    class Request(val path: List<String>, val query: Map<String, String>, val body: JSONObject)

    /** Thrown by a route to answer with an error status. */
    class Status(val code: Int, message: String) : RuntimeException(message)

    private val data = JSONObject(File("stubs/server/helpdesk-data.json").readText())
    private val routes = mutableListOf<Triple<String, Regex, (Request) -> Any>>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val articles get() = data.getJSONArray("articles").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The article ratings received, each with its article, device and positive flag. */
    val articleRatings = mutableListOf<JSONObject>()

    /** The chat ratings received, each with its chat, rating and feedback. */
    val chatRatings = mutableListOf<JSONObject>()
    private val chats = mutableListOf<JSONArray>()
    private val files = mutableListOf<Pair<JSONObject, ByteArray>>()

    /** The conversations, each with its beacon, customer email, subject, custom fields and threads (oldest first). */
    val conversations = mutableListOf<JSONObject>()

    /** While set, every request is answered 503, as by a server that is down. */
    var down = false

    init {
        route("GET", "/beacons/([^/]+)") { beacon(it.path[1]) }
        route("GET", "/beacons/([^/]+)/suggestions") { r ->
            val ids = beacon(r.path[1]).getJSONArray("suggestions")
            page((0 until ids.length()).map { summary(data.getJSONArray("articles").find(ids.getString(it))) }, 1, ids.length())
        }
        route("GET", "/beacons/([^/]+)/search") { r ->
            val words = r.query["query"].orEmpty().lowercase().split(" ").filter { it.isNotBlank() }
            val found = articles.filter { a -> words.isNotEmpty() && words.all { (a.getString("title") + " " + text(a)).lowercase().contains(it) } }
            page(found.map(::summary), r.query["page"]?.toInt() ?: 1)
        }
        route("GET", "/article") { r -> details(articles.firstOrNull { r.query["ref"] in listOf(it.getString("id"), url(it)) } ?: throw Status(404, "No article"), r.query["device"]) }
        route("POST", "/articles/([^/]+)/rating") { articleRatings += it.body.put("article", it.path[1]); JSONObject() }
        route("POST", "/uploads") { upload(it.body) }
        route("GET", "/files/(\\d+)") { files.getOrNull(it.path[1].toInt()) ?: throw Status(404, "No file") }
        route("POST", "/chats") { chats += JSONArray().put(it.body.put("type", "start").put("from", "customer")); JSONObject().put("id", "${chats.size - 1}") }
        route("GET", "/chats/(\\d+)/events") { r -> chat(r.path[1]).let { e -> JSONObject().put("items", JSONArray((r.query["since"]!!.toInt() until e.length()).map { e.get(it) })) } }
        route("POST", "/chats/(\\d+)/messages") { add(it.path[1], it.body.put("from", "customer").put("type", "message")) }
        route("POST", "/chats/(\\d+)/agent") { agent(it.path[1], it.body) }
        route("POST", "/chats/(\\d+)/rating") { chatRatings += it.body.put("chat", it.path[1]); JSONObject() }
        route("POST", "/conversations") { r ->
            JSONObject().put("id", "${conversations.size + 1}").put("beaconId", r.body.getString("beaconId")).put("email", r.body.getString("email"))
                .put("subject", r.body.getString("subject")).put("customFields", r.body.getJSONObject("customFields"))
                .put("threads", JSONArray().put(thread(r.body, "customer"))).also { conversations += it }
        }
        route("GET", "/conversations") { r ->
            page(conversations.filter { it.getString("email") == r.query["email"] }.reversed().map {
                JSONObject().put("id", it.getString("id")).put("subject", it.getString("subject"))
            }, 1, conversations.size)
        }
        route("GET", "/conversations/([^/]+)") { r ->
            val threads = conversation(r.path[1]).getJSONArray("threads")
            page((threads.length() - 1 downTo 0).map { i ->
                JSONObject(threads.getJSONObject(i).toString()).put("id", "$i").put("linkedArticles", linked(threads.getJSONObject(i).getString("text")))
            }, r.query["page"]?.toInt() ?: 1).put("subject", conversation(r.path[1]).getString("subject"))
        }
        route("POST", "/conversations/([^/]+)/replies") { conversation(it.path[1]).getJSONArray("threads").put(thread(it.body, "customer")); JSONObject() }
        http.createContext("/") { serve(it) }
        http.start()
    }

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    private fun route(method: String, path: String, handle: (Request) -> Any) {
        routes += Triple(method, Regex(path), handle)
    }

    private fun beacon(id: String): JSONObject {
        val beacon = JSONObject(data.getJSONArray("beacons").find(id).toString())
        val agents = beacon.getJSONArray("agents")
        return beacon.put("agents", JSONArray((0 until agents.length()).map { data.getJSONArray("agents").find(agents.getString(it)) }))
    }

    private fun url(article: JSONObject) = article.optString("link", data.getString("docsUrl") + article.getString("id"))

    private fun text(article: JSONObject) = article.optString("body").replace(Regex("<[^>]*>"), "")

    private fun summary(article: JSONObject) = JSONObject().put("id", article.getString("id")).put("title", article.getString("title"))
        .put("preview", text(article).take(120)).put("url", url(article)).put("link", article.opt("link"))

    /** The links in [html] to this help desk's articles: URL to article id. */
    private fun linked(html: String) = JSONObject().apply {
        Regex("href=\"(${Regex.escape(data.getString("docsUrl"))}([^\"]+))\"").findAll(html).forEach { put(it.groupValues[1], it.groupValues[2]) }
    }

    private fun conversation(id: String) = conversations.firstOrNull { it.getString("id") == id } ?: throw Status(404, "No conversation $id")

    /** An agent's reply in a conversation, as the help desk's agent writes it. */
    fun agentReply(conversationId: String, agent: String, text: String) {
        conversation(conversationId).getJSONArray("threads").put(thread(JSONObject().put("name", agent).put("text", text), "agent"))
    }

    private fun details(article: JSONObject, device: String?): JSONObject {
        return JSONObject().put("id", article.getString("id")).put("name", article.getString("title")).put("text", article.getString("body"))
            .put("url", url(article)).put("linkedArticles", linked(article.getString("body")))
            .put("deviceHasLeftFeedback", articleRatings.any { it.getString("article") == article.getString("id") && it.optString("device") == device })
    }

    /** Keeps a posted file (name, type, base64 data) and gives its id, name, size and URL; a file over the limit is refused. */
    private fun upload(body: JSONObject): JSONObject {
        val bytes = Base64.getDecoder().decode(body.getString("data"))
        if (bytes.size > data.getInt("maxUploadBytes")) throw Status(413, "${body.getString("name")} is too large: files up to ${data.getInt("maxUploadBytes") / 1024} KB")
        val file = JSONObject().put("id", files.size.toString()).put("name", body.getString("name")).put("type", body.getString("type"))
            .put("size", bytes.size).put("url", "${url}files/${files.size}")
        files += file to bytes
        return file
    }

    /** A thread by [type] ("customer" or "agent") from a posted author name, text and uploaded file ids. */
    private fun thread(body: JSONObject, type: String): JSONObject {
        val ids = body.optJSONArray("attachments") ?: JSONArray()
        return JSONObject().put("author", body.getString("name")).put("type", type).put("text", body.getString("text"))
            .put("attachments", JSONArray((0 until ids.length()).map { files[ids.getString(it).toInt()].first }))
    }

    /** The agent's side of chat [id]: [event] is {type: assign (agent), message (text, auto; or file {name, type, data}), typing (on), end}. */
    @Synchronized
    fun agent(id: String, event: JSONObject): JSONObject {
        if (event.optString("type") == "assign") event.put("agent", data.getJSONArray("agents").find(event.getString("agent")))
        event.optJSONObject("file")?.let { event.put("file", upload(it)) }
        return add(id, event.put("from", "agent"))
    }

    private fun chat(id: String) = chats.getOrNull(id.toInt()) ?: throw Status(404, "No chat $id")

    /** Adds [event] to chat [id]; a text that links one of the articles gets that article as its link preview. */
    private fun add(id: String, event: JSONObject): JSONObject {
        articles.firstOrNull { event.optString("text").contains(url(it)) }?.let { event.put("link", summary(it)) }
        chat(id).put(event)
        return event
    }

    /** One page of [items] (pages count from 1) with whether more follow. */
    private fun page(items: List<Any>, page: Int, size: Int = PAGE_SIZE) = JSONObject()
        .put("items", JSONArray(items.drop((page - 1) * size).take(size))).put("hasMore", items.size > page * size)

    private fun JSONArray.find(id: String): JSONObject =
        (0 until length()).map { getJSONObject(it) }.firstOrNull { it.getString("id") == id }
            ?: throw Status(404, "Not found: $id")

    @Synchronized
    private fun serve(exchange: HttpExchange) {
        val (code, answer) = try {
            200 to dispatch(exchange)
        } catch (status: Status) {
            status.code to JSONObject().put("error", status.message)
        } catch (e: Exception) {
            (if (e is JSONException) 400 else 500) to JSONObject().put("error", e.message.toString())
        }
        val file = answer as? Pair<*, *>
        val bytes = file?.second as? ByteArray ?: answer.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", (file?.first as? JSONObject)?.getString("type") ?: "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Any {
        if (down) throw Status(503, "Service unavailable")
        val path = exchange.requestURI.path
        for ((method, pattern, handle) in routes) {
            val match = pattern.matchEntire(path) ?: continue
            if (method != exchange.requestMethod) continue
            val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
                kv[0] to kv.getOrElse(1) { "" }
            }
            val body = exchange.requestBody.use { String(it.readBytes()) }.trim()
            return handle(Request(match.groupValues, query, if (body.isEmpty()) JSONObject() else JSONObject(body)))
        }
        throw Status(404, "No route: ${exchange.requestMethod} $path")
    }

    companion object {
        const val PAGE_SIZE = 15

        /** Starts the server on the given loopback port; 0 takes any free one. */
        fun start(port: Int = 0) = HelpDeskServer(port)
    }
}
