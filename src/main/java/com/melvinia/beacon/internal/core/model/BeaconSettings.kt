/*
 * All fields are read eagerly in the constructor. A missing key throws JSONException, and a color
 * string that Color cannot parse throws IllegalArgumentException, so the whole settings object
 * fails together.
 */
package com.melvinia.beacon.internal.core.model

import android.graphics.Color
import com.melvinia.beacon.internal.data.remote.objects
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.domain.model.CustomField
import org.json.JSONObject

/** A beacon's settings, as the server gives them. */
internal class BeaconSettings(json: JSONObject) {
    val color = Color.parseColor(json.getString("color"))
    val textColor = Color.parseColor(json.getString("textColor"))
    val docsOnly = json.getBoolean("docsOnly")
    val chatEnabled = json.getBoolean("chatEnabled")
    val allowAttachments = json.getBoolean("allowAttachments")
    val customFields = json.getJSONArray("customFields").objects().map {
        CustomField(it.getString("id"), it.getString("label"), it.getBoolean("required"))
    }
    /**
     * The photo is read with optString, so a missing photo does not fail the parse, unlike every
     * other key here.
     */
    val agents = json.getJSONArray("agents").objects().map { BeaconAgent(it.getString("name"), it.optString("photo")) }
}
