package com.melvinia.beacon.internal.presentation.common.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A SwipeRefreshLayout whose child is not the scrolling view itself, so a delegate tells it about
 * the list inside.
 */
internal class DelegatedSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private var delegate: ViewDelegate? = null

    fun setViewDelegate(delegate: ViewDelegate) {
        this.delegate = delegate
    }

    // ConversationActivity's delegate reports canScroll(): whether the list can still scroll up.
    // While it can, the gesture scrolls the list; the pull starts once the list is at its top.
    override fun canChildScrollUp(): Boolean = delegate?.isReadyForPull() ?: super.canChildScrollUp()
}
