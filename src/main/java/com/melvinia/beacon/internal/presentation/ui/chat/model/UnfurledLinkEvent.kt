package com.melvinia.beacon.internal.presentation.ui.chat.model

/** The preview of a link sent in the chat. */
internal data class UnfurledLinkEvent(
    val title: String,
    val description: String,
    val isGrouped: Boolean = false,
    val isFromAutoReply: Boolean = false
)
