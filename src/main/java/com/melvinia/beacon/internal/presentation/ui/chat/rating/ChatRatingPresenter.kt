/*
 * The chat rating state machine. IDLE moves to RATING when a rating is requested, and a selection
 * opens the feedback step. Finishing the feedback or skipping sends the rating and ends in
 * RATING_SENT or RATING_SKIPPED. Every change goes through setState, which updates currentState
 * and the LiveData together and ignores equal states. One-shot events ask for the discard dialog,
 * for closing, or for observing transitions.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvinia.beacon.core.platform.livedata.MutableLiveEvent
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.core.platform.livedata.Resource
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.presentation.mvi.base.MviPresenter
import com.melvinia.beacon.internal.presentation.ui.chat.rating.RatingViewState.Selection
import com.melvinia.beacon.ui.R

internal class ChatRatingPresenter : MviPresenter<RatingIntent, RatingViewState, RatingEvent> {

    private val stateData = MutableLiveData(RatingViewState())
    private val eventData = MutableLiveEvent<RatingEvent>()

    override val state: LiveData<RatingViewState> = stateData
    override val events: LiveData<Resource<RatingEvent>> = eventData.asLiveData()
    /**
     * Assigning this directly, as ViewStateHolder.onRestoreState does, bypasses setState, so
     * nothing is published to state.
     */
    override var currentState = RatingViewState()

    /** The chat that the rating goes to; ChatActivity sets it once the chat has started. */
    var chatId = ""

    override fun onIntent(intent: RatingIntent) {
        val s = currentState
        when (intent) {
            RatingIntent.RatingRequested -> if (s.step == RatingStep.IDLE) setState(s.copy(step = RatingStep.RATING))
            RatingIntent.PositiveClicked -> select(Selection.POSITIVE)
            RatingIntent.NeutralClicked -> select(Selection.NEUTRAL)
            RatingIntent.NegativeClicked -> select(Selection.NEGATIVE)
            RatingIntent.RatingFeedbackClicked ->
                if (s.selection != null) setState(s.copy(step = RatingStep.ADDING_FEEDBACK_EXPANDED))
            is RatingIntent.FeedbackChanged -> setState(withFeedback(s, intent.text.length))
            is RatingIntent.FeedbackDone -> if (s.isDoneEnabled) {
                send(s, intent.description)
                setState(s.copy(step = RatingStep.RATING_SENT, isFeedbackVisible = false))
            }
            // If any feedback has been typed, No thanks first asks to discard it, and
            // DiscardConfirmed then skips.
            RatingIntent.NoThanksClicked ->
                if (s.charCount > 0) eventData.postEvent(RatingEvent.ShowDiscardDialog) else skip(s)
            RatingIntent.DiscardConfirmed -> skip(s)
            RatingIntent.ConfirmationClicked -> eventData.postEvent(RatingEvent.Navigate(RatingNavigation.Close))
            is RatingIntent.AgentAssigned -> setState(s.copy(assignedAgent = intent.assignedAgent))
            // After a restore, only steps past RATING ask the view to observe transitions.
            RatingIntent.Restored ->
                if (s.step != RatingStep.IDLE && s.step != RatingStep.RATING) eventData.postEvent(RatingEvent.ObserveTransitions)
            RatingIntent.TransitionCompleted -> Unit
        }
    }

    private fun select(selection: Selection) {
        val s = currentState
        // Selections are ignored before rating starts and after it has ended.
        if (s.step == RatingStep.IDLE || s.step == RatingStep.RATING_SENT || s.step == RatingStep.RATING_SKIPPED) return
        // An expanded feedback area stays expanded; otherwise the step becomes collapsed. The
        // character count is kept, so whether done is enabled is recomputed for the new selection.
        val step = if (s.step == RatingStep.ADDING_FEEDBACK_EXPANDED) s.step else RatingStep.ADDING_FEEDBACK_COLLAPSED
        setState(withFeedback(s.copy(selection = selection, step = step), s.charCount))
    }

    private fun skip(s: RatingViewState) {
        send(s, null)
        setState(s.copy(step = RatingStep.RATING_SKIPPED, isFeedbackVisible = false))
    }

    /**
     * The selection name is lowercased, so NEUTRAL is sent as neutral, or null when nothing was
     * selected; the result is ignored.
     */
    private fun send(s: RatingViewState, feedback: String?) =
        Background.run({ BeaconApi.rateChat(chatId, s.selection?.name?.lowercase(), feedback) }) {}

    /**
     * Derives the display fields from the count. For example, 501 characters with a selection
     * disables done and switches to the over-limit color, while 0 marks the feedback as not
     * visible.
     */
    private fun withFeedback(s: RatingViewState, count: Int) = s.copy(
        charCount = count,
        isFeedbackVisible = count > 0,
        isDoneEnabled = s.selection != null && count <= MAX_FEEDBACK_LENGTH,
        color = if (count > MAX_FEEDBACK_LENGTH) R.color.hs_beacon_chat_rating_char_count_over_color
        else R.color.hs_beacon_chat_rating_char_count_color
    )

    private fun setState(state: RatingViewState) {
        // Equal states are dropped, so observers see only real changes.
        if (state == currentState) return
        currentState = state
        stateData.value = state
    }

    private companion object {
        const val MAX_FEEDBACK_LENGTH = 500
    }
}
