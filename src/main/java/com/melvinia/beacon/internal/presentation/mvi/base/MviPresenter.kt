/*
 * Presenter contract for the MVI screens: the view sends intents, observes state and one-shot
 * wrapped events, and can replace the current state.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.LiveData
import com.melvinia.beacon.core.platform.livedata.Resource

internal interface MviPresenter<I, S, E> {
    val state: LiveData<S>
    val events: LiveData<Resource<E>>

    var currentState: S

    fun onIntent(intent: I)
}
