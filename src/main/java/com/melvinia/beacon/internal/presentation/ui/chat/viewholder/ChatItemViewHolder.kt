/*
 * Base class for chat row holders; bind receives the row's event. The helpers set the top padding
 * to the group gap for a row that starts a group, or to the smaller bubble gap otherwise.
 * applyBubbleBackground and setBubbleActions both end in bindBubble, which runs the avatar closure
 * for a first row and the date closure for any other.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal abstract class ChatItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(event: T)

    protected fun setColorSchemeAttrs(container: ViewGroup, isGrouped: Boolean) {
        // Also swaps the bubble drawable: grouped rows get the normal bubble and the others get
        // the initial one.
        setGroupGap(container, !isGrouped)
        container.findViewById<View>(R.id.chatItemBubble).background = ContextCompat.getDrawable(
            container.context,
            if (isGrouped) R.drawable.hs_beacon_customer_chat_normal_bubble_bg else R.drawable.hs_beacon_customer_chat_initial_bubble_bg
        )
    }

    protected fun applyBubbleBackground(
        container: ViewGroup,
        isInitial: Boolean,
        normalBubbleDisplay: () -> Unit,
        initialBubbleDisplay: () -> Unit
    ) = container.bindBubble(isInitial, normalBubbleDisplay, initialBubbleDisplay)

    /**
     * isGrouped is inverted here, so a grouped row counts as not first in its sequence.
     */
    protected fun RelativeLayout.setBubbleActions(
        isGrouped: Boolean,
        ifMiddleBubble: () -> Unit,
        ifFirstBubble: () -> Unit
    ) = bindBubble(!isGrouped, ifMiddleBubble, ifFirstBubble)

    protected fun View.bindBubble(
        isFirstInSequence: Boolean,
        showDateClosure: () -> Unit,
        showAvatarClosure: () -> Unit
    ) {
        setGroupGap(this, isFirstInSequence)
        if (isFirstInSequence) showAvatarClosure() else showDateClosure()
    }

    private fun setGroupGap(view: View, startsGroup: Boolean) {
        val gap = view.resources.getDimensionPixelSize(
            if (startsGroup) R.dimen.hs_beacon_chat_group_gap else R.dimen.hs_beacon_chat_bubble_gap
        )
        // Only the top padding changes; the start, end and bottom padding are kept.
        view.setPaddingRelative(view.paddingStart, gap, view.paddingEnd, view.paddingBottom)
    }
}
