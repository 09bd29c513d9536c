package com.melvinia.beacon.internal.presentation.ui.conversation

import com.melvinia.beacon.core.conversation.mvi.ConversationEvent
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction

internal class ConversationPresenter : LegacyPresenter() {
    override fun dispatch(action: ViewAction) {
        if (action is ConversationEvent.ArticleSelected) sendEvent(ConversationEvent.OpenArticle(action.url))
    }
}
