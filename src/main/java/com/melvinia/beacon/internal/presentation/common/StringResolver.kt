/*
 * Looks up the SDK's localized UI strings from the context it is given. The Koin graph builds it
 * with the Android context. Every getter reads its resource again on each call, and nothing is
 * cached. Getters that take an argument pass it as the resource's single format argument.
 */
package com.melvinia.beacon.internal.presentation.common

import android.content.Context
import com.melvinia.beacon.ui.R

internal class StringResolver(private val context: Context) {

    private fun text(id: Int): String = context.getString(id)

    /**
     * Formats the resource with arg as its one format argument, as Context.getString(int,
     * Object...) does.
     */
    private fun text(id: Int, arg: String): String = context.getString(id, arg)

    /**
     * Strings for a failed load: title, message and the retry action.
     */
    fun errorTitle() = text(R.string.hs_beacon_error_title)
    fun errorMessage() = text(R.string.hs_beacon_error_message)
    fun retryLabel() = text(R.string.hs_beacon_retry)

    /**
     * Search and answer strings, shown around search results and when none are found.
     */
    fun searchHint() = text(R.string.hs_beacon_search_hint)
    fun answersMessageTitle() = text(R.string.hs_beacon_answers_message_title)
    fun noResultsMessage() = text(R.string.hs_beacon_no_results_message)
    fun noResultsSuggestion() = text(R.string.hs_beacon_no_results_suggestion)
    fun askActionLabel() = text(R.string.hs_beacon_ask_action_label)
    fun cantFindAnswerText() = text(R.string.hs_beacon_cant_find_answer_text)
    fun cantFindAnswerButtonText() = text(R.string.hs_beacon_cant_find_answer_button)

    /**
     * Error strings for an article that cannot be shown, with close and reload variants.
     */
    fun articleCloseErrorMessage() = text(R.string.hs_beacon_article_close_error_message)
    fun articleCloseErrorButton() = text(R.string.hs_beacon_article_close_error_button)
    fun articleReloadErrorMessage() = text(R.string.hs_beacon_article_reload_error_message)

    fun messageTitle() = text(R.string.hs_beacon_message_title)
    fun messageSubtitle() = text(R.string.hs_beacon_message_subtitle)
    fun messageSubtitleSecondary() = text(R.string.hs_beacon_message_subtitle_secondary)
    fun formMessageText() = text(R.string.hs_beacon_form_message)
    fun formHintText() = text(R.string.hs_beacon_form_hint)
    /**
     * The title is inserted as the format argument of the sending text.
     */
    fun sendingMessageText(title: String) = text(R.string.hs_beacon_sending_message, title)

    /**
     * Conversation screen strings, including its empty states and attachment failures.
     */
    fun replyLabel() = text(R.string.hs_beacon_reply_label)
    fun draftReplyLabel() = text(R.string.hs_beacon_draft_reply_label)
    fun emptyItemsMessage() = text(R.string.hs_beacon_empty_items_message)
    fun emptyConversationMessage() = text(R.string.hs_beacon_empty_conversation_message)
    fun attachmentNotFoundMessage() = text(R.string.hs_beacon_attachment_not_found_message)
    fun attachmentErrorMessage() = text(R.string.hs_beacon_attachment_error_message)
    /**
     * The query is inserted verbatim as the format argument, and the same holds for itemsMessage
     * below.
     */
    fun searchResultsMessage(query: String) = text(R.string.hs_beacon_search_results_message, query)
    fun itemsMessage(query: String) = text(R.string.hs_beacon_items_message, query)

    /**
     * Chat strings; chatAgentJoined inserts the agent's name as its format argument.
     */
    fun messageFailedText() = text(R.string.hs_beacon_message_failed)
    fun chatInputHint() = text(R.string.hs_beacon_chat_input_hint)
    fun chatAgentJoined(name: String) = text(R.string.hs_beacon_chat_agent_joined, name)
    fun chatEnded() = text(R.string.hs_beacon_chat_ended)
    /**
     * These are properties, yet like the functions they read the resource again on every access.
     */
    val tapToRetry: String
        get() = text(R.string.hs_beacon_tap_to_retry)
    val imageDownloadFailed: String
        get() = text(R.string.hs_beacon_image_download_failed)
    val downloadingImage: String
        get() = text(R.string.hs_beacon_downloading_image)

    /**
     * A null, empty or whitespace-only name picks the no-name title, so a blank name is never
     * shown; otherwise the name is the format argument, e.g. "Ana" goes into the named title.
     */
    fun ratingTitle(name: String?) =
        if (name.isNullOrBlank()) text(R.string.hs_beacon_rating_title_no_name)
        else text(R.string.hs_beacon_rating_title, name)
    fun ratingFeedbackHint() = text(R.string.hs_beacon_rating_feedback_hint)
    fun ratingNoThanks() = text(R.string.hs_beacon_rating_no_thanks)
    fun ratingDone() = text(R.string.hs_beacon_rating_done)
    fun ratingConfirmationTitle() = text(R.string.hs_beacon_rating_confirmation_title)
    fun ratingConfirmationMessage() = text(R.string.hs_beacon_rating_confirmation_message)
    fun ratingConfirmationButtonText() = text(R.string.hs_beacon_rating_confirmation_button)

    /**
     * Labels and validation texts for the message form, and the texts shown after a message is
     * sent.
     */
    fun messageNameLabel() = text(R.string.hs_beacon_message_name_label)
    fun messageEmailLabel() = text(R.string.hs_beacon_message_email_label)
    fun messageSubjectLabel() = text(R.string.hs_beacon_message_subject_label)
    fun messageBodyLabel() = text(R.string.hs_beacon_message_body_label)
    fun missingFieldText() = text(R.string.hs_beacon_message_missing_field)
    fun invalidEmailText() = text(R.string.hs_beacon_message_invalid_email)
    fun attachButtonText() = text(R.string.hs_beacon_message_attach)
    fun sendButtonText() = text(R.string.hs_beacon_message_send)
    fun messageSentTitle() = text(R.string.hs_beacon_message_sent_title)
    fun messageSentText() = text(R.string.hs_beacon_message_sent_text)
    fun viewConversationsText() = text(R.string.hs_beacon_message_view_conversations)

    /**
     * Action labels under an article, plus the text for a customer who has no conversations.
     */
    fun articleKeepSearchingLabel() = text(R.string.hs_beacon_article_keep_searching)
    fun articleTalkToUsLabel() = text(R.string.hs_beacon_article_talk_to_us)
    fun noConversationsText() = text(R.string.hs_beacon_no_conversations)
}
