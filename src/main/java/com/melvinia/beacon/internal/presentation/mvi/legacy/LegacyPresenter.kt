package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.melvinia.beacon.core.platform.livedata.MutableLiveEvent
import com.melvinia.beacon.internal.presentation.common.BeaconActivity2

/**
 * State is kept in LiveData, so a recreated screen gets the current state again; events are
 * delivered once.
 */
abstract class LegacyPresenter : ViewModel() {
    private val stateData = MutableLiveData<LegacyViewState>(LegacyViewState.Idle)
    private val events = MutableLiveEvent<ViewEvent>()

    protected val state: LegacyViewState
        get() = stateData.value ?: LegacyViewState.Idle

    abstract fun dispatch(action: ViewAction)

    fun attach(view: BeaconActivity2) {
        stateData.observe(view, Observer { view.renderState(it) })
        events.asLiveData().observe(view, Observer { event ->
            event.consume()?.let { view.handleEvent(it) }
        })
    }

    /** Call on the main thread (Background delivers its results there). */
    protected fun setState(state: LegacyViewState) {
        stateData.value = state
    }

    protected fun sendEvent(event: ViewEvent) {
        events.postEvent(event)
    }
}
