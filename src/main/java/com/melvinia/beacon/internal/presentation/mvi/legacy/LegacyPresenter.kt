/*
 * ViewModel base for older screens. Subclasses handle actions in dispatch and publish results
 * through setState and sendEvent. attach makes an activity render every state and handle each
 * event once.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvinia.beacon.core.platform.livedata.MutableLiveEvent
import com.melvinia.beacon.internal.presentation.common.BaseBeaconActivity

abstract class LegacyPresenter : ViewModel() {
    private val stateData = MutableLiveData<LegacyViewState>(LegacyViewState.Idle)
    private val events = MutableLiveEvent<ViewEvent>()

    protected val state: LegacyViewState
        get() = stateData.value ?: LegacyViewState.Idle

    abstract fun dispatch(action: ViewAction)

    fun attach(view: BaseBeaconActivity) {
        // These observers are removed when the activity is destroyed, so a recreated activity has
        // to call attach again.
        stateData.observe(view) { view.renderState(it) }
        events.asLiveData().observe(view) { event ->
            event.consume()?.let { view.handleEvent(it) }
        }
    }

    protected fun setState(state: LegacyViewState) {
        stateData.value = state
    }

    protected fun sendEvent(event: ViewEvent) = events.postEvent(event)
}
