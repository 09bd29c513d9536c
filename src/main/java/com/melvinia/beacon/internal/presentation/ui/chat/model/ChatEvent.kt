/*
 * Row data for a customer's file or image, read through getter methods. localUri is set only for a
 * picked file that is still pending.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

import android.net.Uri
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

internal data class ChatEvent(
    private val name: String,
    private val status: ChatEventStatus,
    private val isInitial: Boolean,
    private val imageUrl: String,
    private val localUri: Uri?,
    private val isLocal: Boolean
) {
    fun name() = name
    fun status() = status
    fun isInitial() = isInitial
    fun imageUrl() = imageUrl
    fun localUri() = localUri
    fun isLocal() = isLocal
}
