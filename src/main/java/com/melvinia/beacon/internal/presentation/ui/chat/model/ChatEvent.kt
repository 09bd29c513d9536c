package com.melvinia.beacon.internal.presentation.ui.chat.model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

/** An attachment the customer sent; localUri is set while it is still on this device. */
internal data class ChatEvent(
    private val name: String,
    private val status: ChatEventStatus,
    private val isInitial: Boolean,
    private val imageUrl: String,
    private val localUri: Uri? = null,
    private val isLocal: Boolean = false
) {
    fun name() = name
    fun status() = status
    fun isInitial() = isInitial
    fun imageUrl() = imageUrl
    fun localUri() = localUri
    fun isLocal() = isLocal
}
