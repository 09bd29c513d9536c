package com.melvinia.beacon.internal

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.melvinia.beacon.core.data.message.model.ComponentInitializer

/**
 * Created by the system when the app starts: keeps the application context for the SDK, so that no caller
 * has to pass one. It serves no data.
 */
internal class BeaconInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        ComponentInitializer.appContext = context!!.applicationContext
        return true
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
