/*
 * A SwipeRefreshLayout whose check on whether its child can still scroll up can be handed to a
 * delegate.
 */
package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class DelegatedSwipeRefreshLayout(
    context: Context,
    attrs: AttributeSet?
) : SwipeRefreshLayout(context, attrs) {

    private var delegate: ViewDelegate? = null

    fun setViewDelegate(delegate: ViewDelegate) {
        this.delegate = delegate
    }

    /**
     * The delegate's answer is used as is, and true blocks the pull gesture. Without a delegate
     * the default check applies.
     */
    override fun canChildScrollUp(): Boolean = delegate?.isReadyForPull() ?: super.canChildScrollUp()
}
