/*
 * One-shot rating events: navigation, whose only target is Close, showing the discard dialog, or
 * observing transitions.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.rating

internal sealed class RatingEvent {
    data class Navigate(val navigation: RatingNavigation) : RatingEvent()
    object ShowDiscardDialog : RatingEvent()
    object ObserveTransitions : RatingEvent()
}

internal sealed class RatingNavigation {
    object Close : RatingNavigation()
}
