/*
 * Row data for a link preview: title, description and flags.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.model

internal data class UnfurledLinkEvent(
    val title: String,
    val description: String,
    val isGrouped: Boolean,
    val isFromAutoReply: Boolean
)
