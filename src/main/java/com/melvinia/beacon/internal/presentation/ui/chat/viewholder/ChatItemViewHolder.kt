package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

/**
 * Base of the chat rows. A bubble that starts a group (first, initial, not grouped) gets the wide
 * top gap; one that continues a group gets the narrow one.
 */
internal abstract class ChatItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    abstract fun bind(event: T)

    /** Gives the container's chatItemBubble the customer's bubble look. */
    protected fun setColorSchemeAttrs(container: ViewGroup, isGrouped: Boolean) {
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
    ) {
        setGroupGap(container, isInitial)
        if (isInitial) initialBubbleDisplay() else normalBubbleDisplay()
    }

    protected fun RelativeLayout.setBubbleActions(
        isGrouped: Boolean,
        ifMiddleBubble: () -> Unit,
        ifFirstBubble: () -> Unit
    ) {
        setGroupGap(this, !isGrouped)
        if (isGrouped) ifMiddleBubble() else ifFirstBubble()
    }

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
        view.setPaddingRelative(view.paddingStart, gap, view.paddingEnd, view.paddingBottom)
    }
}
