package com.melvinia.beacon.internal.presentation.mvi.base

import androidx.lifecycle.LiveData
import com.melvinia.beacon.core.platform.livedata.Resource

/** Takes intents; emits states and one-off events. */
internal interface MviPresenter<I, S, E> {
    val state: LiveData<S>
    val events: LiveData<Resource<E>>

    /** The latest state. Setting it adopts a restored state without emitting it. */
    var currentState: S

    fun onIntent(intent: I)
}
