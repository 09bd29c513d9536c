package com.melvinia.beacon.internal.presentation.mvi.base

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.io.Serializable

internal interface MviView<I, S, E> {
    val presenter: MviPresenter<I, S, E>

    fun onEvent(e: E)

    fun render(s: S, isRestored: Boolean)

    fun onLifecycleOwner(owner: LifecycleOwner) {
        presenter.state.observe(owner, Observer { render(it, false) })
        presenter.events.observe(owner, Observer { resource -> resource.consume()?.let { onEvent(it) } })
    }

    fun createViewStateHolder(): ViewStateHolder<S> = ViewStateHolder(this)
}

/** Keeps the presenter's state in a Bundle (the state must be Serializable). */
internal class ViewStateHolder<S>(private val view: MviView<*, S, *>) {

    fun onSaveState(outState: Bundle) {
        outState.putSerializable(KEY, view.presenter.currentState as? Serializable)
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun onRestoreState(savedState: Bundle) {
        val state = savedState.getSerializable(KEY) as? S ?: return
        view.presenter.currentState = state
        view.render(state, true)
    }

    private companion object {
        const val KEY = "com.melvinia.beacon.VIEW_STATE"
    }
}
