/*
 * States a conversation screen can render: a whole loaded conversation, one further page of items
 * with whether more follow, or a failure whose throwable goes to the legacy error state.
 */
package com.melvinia.beacon.core.conversation.mvi

import com.melvinia.beacon.core.conversation.model.ConversationViewModel
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationItem

internal sealed interface ConversationState {
    class Loaded(val conversation: ConversationViewModel) : LegacyViewState(), ConversationState
    class PageLoaded(val hasMore: Boolean, val items: List<ConversationItem>) : LegacyViewState(), ConversationState
    class Failed(throwable: Throwable) : LegacyViewState.ErrorState(throwable), ConversationState
}
