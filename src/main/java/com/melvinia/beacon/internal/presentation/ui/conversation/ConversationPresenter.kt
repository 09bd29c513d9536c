/*
 * Turns conversation actions into states and events: it fetches pages of threads, forwards article
 * taps, and downloads attachments. Fetch results are parsed from JSON into ConversationItem rows.
 * The first page yields a full Loaded state, while later pages yield PageLoaded with only their
 * own rows.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.content.Context
import com.melvinia.beacon.core.conversation.model.ConversationViewModel
import com.melvinia.beacon.core.conversation.mvi.ConversationEvent
import com.melvinia.beacon.core.conversation.mvi.ConversationState
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.data.remote.objects
import com.melvinia.beacon.internal.data.remote.strings
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyPresenter
import com.melvinia.beacon.internal.presentation.mvi.legacy.LegacyViewState
import com.melvinia.beacon.internal.presentation.mvi.legacy.ViewAction
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import java.io.File

internal class ConversationPresenter : LegacyPresenter(), KoinAware {
    override fun dispatch(action: ViewAction) {
        when (action) {
            is ConversationEvent.FetchConversation -> {
                // Only a first fetch shows the loading state; later pages load without it.
                setState(LegacyViewState.LoadingState)
                fetch(action.conversationId, 1)
            }
            is ConversationEvent.FetchPage -> fetch(action.conversationId, action.page)
            is ConversationEvent.ArticleSelected -> sendEvent(ConversationEvent.OpenArticle(action.url))
            is ConversationEvent.AttachmentSelected -> {
                // The file is named after the attachment, so an existing cached file with the same
                // name is overwritten.
                val file = File(getKoin().get<Context>().cacheDir, action.attachment.name)
                // The action itself is sent on as the event once its bytes have been written to
                // the cache file.
                Background.run({ file.writeBytes(BeaconApi.file(action.attachment.url)) }) { sendEvent(action) }
            }
        }
    }

    /**
     * A failure only sets a state on page 1; a failed later page leaves the current state as it
     * is.
     */
    private fun fetch(id: String, page: Int) = Background.run({ BeaconApi.threads(id, page) }) { result ->
        result.onFailure { if (page == 1) setState(ConversationState.Failed(it)) }.onSuccess { json ->
            val hasMore = json.getBoolean("hasMore")
            val items = json.getJSONArray("items").objects().map { thread ->
                ConversationItem(thread.getString("id"), thread.getString("author"), thread.getString("text"),
                    thread.getJSONObject("linkedArticles").strings(),
                    thread.getJSONArray("attachments").objects().map { ConversationItem.Attachment(it.getString("name"), it.getString("url")) })
            }
            // The subject fills both title fields of the view model, and the last flag tells
            // whether a draft reply exists for this id.
            val subject = json.getString("subject")
            setState(
                if (page > 1) ConversationState.PageLoaded(hasMore, items)
                else ConversationState.Loaded(ConversationViewModel(subject, subject, items, hasMore, id in ComposeReplyActivity.drafts))
            )
        }
    }
}
