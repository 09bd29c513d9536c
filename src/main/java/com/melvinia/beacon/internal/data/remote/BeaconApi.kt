package com.melvinia.beacon.internal.data.remote

import android.util.Base64
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import com.melvinia.beacon.internal.core.model.BeaconSettings
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's client of the help-desk server: plain HTTP and JSON to the base address that the
 * `beacon.api.url` setting (a system property) gives. Blocking: call it through Background.
 */
internal object BeaconApi {
    const val URL_SETTING = "beacon.api.url"

    fun beacon(id: String) = BeaconSettings(request("GET", "beacons/${id.encoded()}"))

    fun suggestions(beaconId: String) = articles(request("GET", "beacons/${beaconId.encoded()}/suggestions"))

    /** One page of the articles that match [query], and whether more pages follow. */
    fun search(beaconId: String, query: String, page: Int) =
        request("GET", "beacons/${beaconId.encoded()}/search?query=${query.encoded()}&page=$page").let { articles(it) to it.getBoolean("hasMore") }

    /** The article whose id or URL is [ref], as this [device] sees it. */
    fun article(ref: String, device: String) = request("GET", "article?ref=${ref.encoded()}&device=${device.encoded()}").run {
        ArticleDetailsApi(getString("id"), getString("name"), getString("text"), getString("url"),
            getJSONObject("linkedArticles").strings(), getBoolean("deviceHasLeftFeedback"))
    }

    fun rateArticle(id: String, device: String, positive: Boolean) {
        request("POST", "articles/${id.encoded()}/rating", JSONObject().put("device", device).put("positive", positive))
    }

    /** Starts a conversation with the customer's first message; gives its id. */
    fun newConversation(
        beaconId: String, name: String, email: String, subject: String, text: String,
        customFields: Map<String, String>, attachmentIds: List<String>
    ): String = request("POST", "conversations", JSONObject().put("beaconId", beaconId).put("name", name).put("email", email)
        .put("subject", subject).put("text", text).put("customFields", JSONObject(customFields)).put("attachments", JSONArray(attachmentIds))
    ).getString("id")

    fun conversations(email: String) = request("GET", "conversations?email=${email.encoded()}").getJSONArray("items").objects()
        .map { ConversationPreviewApi(it.getString("id"), it.getString("subject")) }

    /** One page of a conversation's threads, newest first: `subject`, `items` (author, text, attachments, linkedArticles), `hasMore`. */
    fun threads(conversationId: String, page: Int) = request("GET", "conversations/${conversationId.encoded()}?page=$page")

    fun reply(conversationId: String, name: String, text: String) {
        request("POST", "conversations/${conversationId.encoded()}/replies", JSONObject().put("name", name).put("text", text))
    }

    /** Uploads a file; gives the server's id, name, size and url of it. */
    fun upload(name: String, type: String, bytes: ByteArray) = request("POST", "uploads",
        JSONObject().put("name", name).put("type", type).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP)))

    /** The bytes of a file that the server serves at [url]. */
    fun file(url: String): ByteArray = URL(url).openStream().use { it.readBytes() }

    /** Starts a chat for the customer; gives its id. */
    fun startChat(beaconId: String, email: String?, name: String?) =
        request("POST", "chats", JSONObject().put("beaconId", beaconId).put("email", email).put("name", name)).getString("id")

    /** The chat's events from the [since]th on. */
    fun chatEvents(id: String, since: Int) = request("GET", "chats/$id/events?since=$since").getJSONArray("items").objects()

    /** Sends the customer's message: its text, or a file as [upload] gave it. */
    fun sendChatMessage(id: String, message: JSONObject) {
        request("POST", "chats/$id/messages", message)
    }

    fun rateChat(id: String, rating: String?, feedback: String?) {
        request("POST", "chats/$id/rating", JSONObject().put("rating", rating).put("feedback", feedback))
    }

    private fun articles(json: JSONObject) = json.getJSONArray("items").objects().map {
        if (it.has("link")) ArticleLinkUI(it.getString("id"), it.getString("title"), it.getString("link"))
        else ArticleDocUI(it.getString("id"), it.getString("title"), it.getString("preview"), it.getString("url"))
    }

    private fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
        val base = System.getProperty(URL_SETTING) ?: throw IOException("No help-desk server is set ($URL_SETTING)")
        val connection = URL(base.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)?.use { String(it.readBytes()) }
            val json = if (text.isNullOrBlank()) JSONObject() else JSONObject(text)
            if (code >= 400) throw ApiException(code, json.optString("error", "HTTP $code"))
            return json
        } finally {
            connection.disconnect()
        }
    }

    private fun String.encoded(): String = URLEncoder.encode(this, "UTF-8")
}

/** An error status from the server, with the server's message. */
internal class ApiException(val status: Int, message: String) : IOException(message)

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

internal fun JSONObject.strings(): Map<String, String> = keys().asSequence().associateWith { getString(it) }
