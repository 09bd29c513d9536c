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

class HelpDeskServer private constructor(port: Int) {
    /** What a route gets: the path's groups, the query's parameters and the posted JSON body. */
    class Request(val path: List<String>, val query: Map<String, String>, val body: JSONObject)

    /** Thrown by a route to answer with an error status. */
    class Status(val code: Int, message: String) : RuntimeException(message)

    private val data = JSONObject(File("stubs/server/helpdesk-data.json").readText())
    private val routes = mutableListOf<Triple<String, Regex, (Request) -> Any>>()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        route("GET", "/beacons/([^/]+)") { beacon(it.path[1]) }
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
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): Any {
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
        /** Starts the server on the given loopback port; 0 takes any free one. */
        fun start(port: Int = 0) = HelpDeskServer(port)
    }
}
