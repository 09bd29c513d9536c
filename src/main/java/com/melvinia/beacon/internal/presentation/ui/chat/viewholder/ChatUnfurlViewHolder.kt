/*
 * Renders an unfurled link preview row. bind copies the event's title and description into their
 * text views, then picks the bubble background through setBubbleActions using isGrouped and
 * isFromAutoReply. Unlike ChatMessageViewHolder, it binds no author name or avatar, and each view
 * property calls findViewById on every read.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class ChatUnfurlViewHolder(override val containerView: View) :
    ChatItemViewHolder<UnfurledLinkEvent>(containerView), LayoutContainer {

    private val chatItemUnfurledTitle: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemUnfurledTitle)

    private val chatItemUnfurledDescription: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemUnfurledDescription)

    private val chatItemBubble: FrameLayout
        get() = containerView.findViewById(R.id.chatItemBubble)

    private val chatItemRootContainer: RelativeLayout
        get() = containerView.findViewById(R.id.chatItemRootContainer)

    override fun bind(event: UnfurledLinkEvent) {
        // Title and description are assigned directly as text, with no link handling here.
        chatItemUnfurledTitle.text = event.title
        chatItemUnfurledDescription.text = event.description
        // isFromAutoReply reaches only the middle-bubble callback, so a first bubble gets the
        // initial background whether or not it came from an auto-reply.
        bindBubbleActions(isGrouped = event.isGrouped, isFromAutoReply = event.isFromAutoReply)
    }

    private fun bindBubbleActions(isGrouped: Boolean, isFromAutoReply: Boolean) {
        chatItemRootContainer.setBubbleActions(isGrouped,
            ifMiddleBubble = {
                applyMiddleBubbleBackground(isFromAutoReply)
            },
            ifFirstBubble = {
                chatItemBubble.background = ContextCompat.getDrawable(
                    chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
            }
        )
    }

    /**
     * Auto-replies get the middle background and all other events the normal one. Unlike
     * ChatMessageViewHolder's version, this one touches no author views, since this holder
     * references none.
     */
    private fun applyMiddleBubbleBackground(isAuto: Boolean) {
        if (isAuto) {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }
}
