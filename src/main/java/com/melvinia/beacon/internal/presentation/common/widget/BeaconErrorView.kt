/*
 * Shows a centered error panel with a title, a message and an optional action button. Callers pick
 * one ErrorType. setErrorType maps it to a title, a message and an action, render fills the
 * inflated views, and the view is returned for chaining.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.view.setVisible
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class BeaconErrorView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), KoinAware {

    private val stringResolver: StringResolver by inject()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.hs_beacon_view_error, this)
    }

    /**
     * The cases differ in where the title and message come from. NoResults and GeneralError carry
     * both, ArticleDetailError has no title, and BeaconViewStateError uses the resolver's generic
     * texts without displaying its throwable.
     */
    sealed class ErrorType {
        class NoResults(val title: String, val message: String, val errorAction: ErrorAction? = null) : ErrorType()
        class BeaconViewStateError(val throwable: Throwable, val errorAction: ErrorAction?) : ErrorType()
        class ArticleDetailError(val message: String, val errorAction: ErrorAction) : ErrorType()
        class GeneralError(val title: String, val message: String, val errorAction: ErrorAction) : ErrorType()
    }

    /**
     * An empty actionText makes the button show the resolver's retry label.
     */
    class ErrorAction(val actionText: String = "", val action: () -> Unit)

    fun setErrorType(errorType: ErrorType): BeaconErrorView {
        when (errorType) {
            is ErrorType.NoResults -> render(errorType.title, errorType.message, errorType.errorAction)
            is ErrorType.BeaconViewStateError ->
                render(stringResolver.errorTitle(), stringResolver.errorMessage(), errorType.errorAction)
            is ErrorType.ArticleDetailError -> render("", errorType.message, errorType.errorAction)
            is ErrorType.GeneralError -> render(errorType.title, errorType.message, errorType.errorAction)
        }
        return this
    }

    private fun render(title: String, message: String, errorAction: ErrorAction?) {
        findViewById<TextView>(R.id.errorViewTitle).apply {
            text = title
            // An empty title, as for ArticleDetailError, hides the title view.
            setVisible(title.isNotEmpty())
        }
        findViewById<TextView>(R.id.errorViewMessage).text = message
        findViewById<Button>(R.id.errorViewAction).apply {
            // With no action the button is hidden and its listener does nothing.
            setVisible(errorAction != null)
            // E.g. ErrorAction(action = f) has text "", which ifEmpty turns into null, so the
            // retry label is shown.
            text = errorAction?.actionText?.ifEmpty { null } ?: stringResolver.retryLabel()
            setOnClickListener { errorAction?.action?.invoke() }
        }
    }
}
