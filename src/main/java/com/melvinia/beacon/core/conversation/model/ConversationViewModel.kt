package com.melvinia.beacon.core.conversation.model

import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationItem

/**
 * A loaded conversation as the conversation screen shows it. [header] is the text of the row above
 * the threads (null: no header row).
 */
internal class ConversationViewModel(
    val title: String,
    val header: String?,
    val items: List<ConversationItem>,
    val hasMore: Boolean,
    val draftReplyVisible: Boolean
)
