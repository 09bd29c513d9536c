/*
 * Renders one chat message row from a ChatMessageEvent. bind first chooses between the message
 * text and the animated typing dots. It then applies the author's name and avatar, and last picks
 * the bubble background and avatar visibility from the event's grouping flags. Each view property
 * calls findViewById on every read, so no view reference is kept between binds.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.extensions.view.animate
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.view.setMargins
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AssignedAgent
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class ChatMessageViewHolder(override val containerView: View) :
    ChatItemViewHolder<ChatMessageEvent>(containerView), LayoutContainer {

    private val chatItemMessage: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemMessage)

    private val chatItemLoadingDots: ImageView
        get() = containerView.findViewById(R.id.chatItemLoadingDots)

    private val chatItemAuthorName: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemAuthorName)

    private val chatItemAuthorAvatar: AvatarView
        get() = containerView.findViewById(R.id.chatItemAuthorAvatar)

    private val chatItemBubble: FrameLayout
        get() = containerView.findViewById(R.id.chatItemBubble)

    private val chatItemRootContainer: RelativeLayout
        get() = containerView.findViewById(R.id.chatItemRootContainer)

    override fun bind(event: ChatMessageEvent) {
        // Each branch hides the other branch's view, so a recycled holder that last showed one
        // state fully switches to the other.
        if (event.type == ChatEventType.isTypingMessage) {
            showTypingIndicator()
        } else {
            showMessageText(event.message)
        }

        // Must run before bindChatLayout. The layout step may hide the name and avatar afterwards,
        // and with the order swapped, bindAuthorName would show the name again on middle bubbles.
        bindAuthorMessage(event.author)
        bindChatLayout(event)
    }

    private fun showMessageText(text: String?) {
        // Stops the animation that showTypingIndicator started before hiding the dots, so it is
        // not left running on a holder that now shows text.
        chatItemLoadingDots.animate(shouldStart = false)
        chatItemLoadingDots.hide()

        chatItemMessage.show()
        // The nullable text goes straight to linkifyWithoutFromHtml. LinkMovementMethod on the
        // next line makes the link spans respond to taps.
        chatItemMessage.text = text.linkifyWithoutFromHtml()
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showTypingIndicator() {
        chatItemMessage.hide()
        chatItemLoadingDots.show()
        // Unlike showLoadingDots, this passes the dots drawable and makes the view visible before
        // starting the animation.
        chatItemLoadingDots.animate(R.drawable.hs_beacon_loading_dots, shouldStart = true)
    }

    private fun bindAuthorMessage(author: AssignedAgent) {
        // With showName, the avatar gets initials only. Without it, the name is hidden and the
        // avatar may use author.photo. Neither branch changes avatar visibility, which
        // bindChatLayout decides.
        if (author.showName) {
            bindAuthorName(author)
        } else {
            chatItemAuthorName.hide()
            chatItemAuthorAvatar.renderAvatarOrInitials(author.initials, author.photo)
        }
    }

    /**
     * When isLastInGroup holds, the avatar is forced visible with no top margin. Otherwise isGrouped
     * picks the middle or first bubble style, and isFromAutoReply picks its background.
     */
    private fun bindChatLayout(item: ChatMessageEvent) {
        if (item.isLastInGroup) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMargins(top = 0)
        } else {
            chatItemRootContainer.setBubbleActions(
                item.isGrouped,
                ifMiddleBubble = { applyMiddleBubbleBackground(item.isFromAutoReply) },
                ifFirstBubble = { applyInitialBubbleBackground(item.isFromAutoReply) }
            )
        }
    }

    /**
     * First bubble of a group: auto-replies get the initial background and other messages the
     * normal one. The avatar is shown in both cases.
     */
    private fun applyInitialBubbleBackground(isAuto: Boolean) {
        if (isAuto) {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_initial_bubble_bg
            )
        } else {
            chatItemBubble.background = ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
        chatItemAuthorAvatar.show()
    }

    /**
     * Middle bubble: the name and avatar are always hidden, and only the background depends on
     * isAuto.
     */
    private fun applyMiddleBubbleBackground(isAuto: Boolean) {
        chatItemAuthorName.hide()
        chatItemAuthorAvatar.hide()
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

    private fun bindAuthorName(author: AssignedAgent) {
        // A null or empty name hides the label instead of showing a blank line.
        if (author.name.isNullOrEmpty()) {
            chatItemAuthorName.hide()
        } else {
            chatItemAuthorName.show()
            chatItemAuthorName.text = author.name
        }
        chatItemAuthorAvatar.renderInitials(author.initials)
    }

    /**
     * Neither sets a drawable nor shows the view, unlike showTypingIndicator.
     */
    fun showLoadingDots() {
        chatItemLoadingDots.animate(shouldStart = true)
    }
}
