/*
 * Connects a view to its MviPresenter. Once it has a lifecycle owner, the view renders each state
 * it observes and consumes each event once. ViewStateHolder saves the presenter's current state in
 * a Bundle. On restore it writes that state back into the presenter and renders it with isRestored
 * set.
 */
package com.melvinia.beacon.internal.presentation.mvi.base

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import java.io.Serializable

internal interface MviView<I, S, E> {
    val presenter: MviPresenter<I, S, E>

    fun onEvent(event: E)

    fun render(state: S, isRestored: Boolean)

    fun onLifecycleOwner(owner: LifecycleOwner) {
        presenter.state.observe(owner) { render(it, false) }
        presenter.events.observe(owner) { resource -> resource.consume()?.let { onEvent(it) } }
    }

    fun createViewStateHolder() = ViewStateHolder(this)
}

internal class ViewStateHolder<S>(private val view: MviView<*, S, *>) {

    /**
     * A state that is not Serializable is stored as null, and onRestoreState then ignores it.
     */
    fun onSaveState(outState: Bundle) = outState.putSerializable(KEY, view.presenter.currentState as? Serializable)

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun onRestoreState(savedState: Bundle) {
        // If the key is missing or holds another type, this returns without touching the presenter
        // or the view.
        val state = savedState.getSerializable(KEY) as? S ?: return
        view.presenter.currentState = state
        view.render(state, true)
    }

    private companion object {
        const val KEY = "com.melvinia.beacon.VIEW_STATE"
    }
}
