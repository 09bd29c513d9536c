/*
 * The user actions and lifecycle signals the rating presenter handles: the three choices, editing
 * and finishing feedback, skipping with or without a discard, closing, agent assignment, restore
 * and the end of a transition.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent

internal sealed class RatingIntent {
    object RatingRequested : RatingIntent()
    object TransitionCompleted : RatingIntent()
    object PositiveClicked : RatingIntent()
    object NeutralClicked : RatingIntent()
    object NegativeClicked : RatingIntent()
    object RatingFeedbackClicked : RatingIntent()
    data class FeedbackChanged(val text: String) : RatingIntent()
    data class FeedbackDone(val description: String) : RatingIntent()
    object NoThanksClicked : RatingIntent()
    object DiscardConfirmed : RatingIntent()
    object ConfirmationClicked : RatingIntent()
    data class AgentAssigned(val assignedAgent: AssignedAgent) : RatingIntent()
    object Restored : RatingIntent()
}
