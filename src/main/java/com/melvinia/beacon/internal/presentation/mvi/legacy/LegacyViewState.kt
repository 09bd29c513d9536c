/*
 * Screen states for legacy presenters: four singleton states, plus an open error state that
 * carries the throwable.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

open class LegacyViewState {
    object Idle : LegacyViewState()
    object LoadingState : LegacyViewState()
    object LoadedState : LegacyViewState()
    object ClearedState : LegacyViewState()
    open class ErrorState(val throwable: Throwable) : LegacyViewState()
}
