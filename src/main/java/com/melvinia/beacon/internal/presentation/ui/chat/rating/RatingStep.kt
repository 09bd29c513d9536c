/*
 * Rating steps from idle, through collapsed or expanded feedback, to sent or skipped.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

internal enum class RatingStep {
    IDLE, RATING, ADDING_FEEDBACK_COLLAPSED, ADDING_FEEDBACK_EXPANDED, RATING_SENT, RATING_SKIPPED
}
