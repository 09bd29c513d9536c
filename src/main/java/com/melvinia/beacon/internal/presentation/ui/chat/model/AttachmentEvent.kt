/*
 * Row data for an agent's file or image: its download status, author and grouping flags.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus

internal data class AttachmentEvent(
    val fileName: String,
    val url: String,
    val status: ChatAttachmentStatus,
    val author: AssignedAgent,
    val isFirstInSequence: Boolean,
    val isMiddleBubble: Boolean,
    val skipCache: Boolean
)
