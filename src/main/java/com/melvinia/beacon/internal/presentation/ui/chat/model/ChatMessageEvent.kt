package com.melvinia.beacon.internal.presentation.ui.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/** A chat message, a typing row or a line item. isGrouped: not the first bubble of its group. */
internal data class ChatMessageEvent(
    val message: String?,
    val author: AssignedAgent,
    val type: ChatEventType = ChatEventType.message,
    val status: ChatEventStatus = ChatEventStatus.SENT,
    val isGrouped: Boolean = false,
    val isFromAutoReply: Boolean = false,
    val isLastInGroup: Boolean = false
)
