package com.melvinia.beacon.internal.data.remote

import com.melvinia.beacon.internal.core.model.BeaconSettings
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
