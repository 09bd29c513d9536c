/*
 * Row data for a chat text, an info line or the typing indicator, together with its author, send
 * status and grouping flags.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

internal data class ChatMessageEvent(
    val message: String?,
    val author: AssignedAgent,
    val type: ChatEventType,
    val status: ChatEventStatus,
    val isGrouped: Boolean,
    val isFromAutoReply: Boolean,
    val isLastInGroup: Boolean
)
