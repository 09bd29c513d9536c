/*
 * Messages for the conversation screen, each usable as both a view action and a view event through
 * the two legacy interfaces. Each case carries only the data it needs, and ItemsRendered carries
 * none, so it is a single object.
 */
package com.melvinia.beacon.core.conversation.mvi

import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewEvent
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationItem

internal sealed class ConversationEvent : ViewAction, ViewEvent {
    class AttachmentSelected(val conversationId: String, val attachment: ConversationItem.Attachment) : ConversationEvent()
    object ItemsRendered : ConversationEvent()
    class ArticleSelected(val url: String, val linkedArticleIds: Map<String, String>) : ConversationEvent()
    class FetchConversation(val conversationId: String) : ConversationEvent()
    class FetchPage(val conversationId: String, val page: Int) : ConversationEvent() {
        val query: String get() = conversationId
    }
    class OpenArticle(val url: String) : ConversationEvent()
    class ItemsLoaded(val items: List<ConversationItem>) : ConversationEvent()
}
