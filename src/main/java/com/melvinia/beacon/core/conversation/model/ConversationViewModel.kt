/*
 * Immutable data for one conversation screen: its title, an optional header, the items, whether
 * more pages follow, and a draft-reply visibility flag.
 */
package com.melvinia.beacon.core.conversation.model

import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationItem

internal class ConversationViewModel(
    val title: String,
    val header: String?,
    val items: List<ConversationItem>,
    val hasMore: Boolean,
    val draftReplyVisible: Boolean
)
