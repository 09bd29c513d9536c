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
import com.melvinia.beacon.internal.presentation.extensions.view.gone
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

    /**
     * Each of these getters calls findViewById on every access, so repeated use within one bind
     * repeats the lookup.
     */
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

    /**
     * Holders are recycled, so every branch sets the visibility of the message and dots rather
     * than relying on the defaults.
     */
    override fun bind(event: ChatMessageEvent) {
        if (event.d() == ChatEventType.isTypingMessage) {
            showTypingIndicator()
        } else {
            showMessageText(event.i())
        }

        // The author and layout steps run after the text. bindChatLayout runs last, so its hiding
        // of the name and avatar wins over anything bindAuthorMessage showed.
        bindAuthorMessage(event.a())
        bindChatLayout(event)
    }

    private fun showMessageText(text: String?) {
        chatItemLoadingDots.animate(shouldStart = true)

        chatItemMessage.show()
        chatItemMessage.text = text.linkifyWithoutFromHtml()
        // Without LinkMovementMethod, the spans added by linkifyWithoutFromHtml would render but
        // not respond to taps.
        chatItemMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showTypingIndicator() {
        chatItemMessage.hide()
        chatItemLoadingDots.show()
        chatItemLoadingDots.animate(R.drawable.hs_beacon_loading_dots, shouldStart = true)
    }

    private fun bindAuthorMessage(author: AssignedAgent) {
        if (author.f()) {
            bindAuthorName(author)
        } else {
            chatItemAuthorName.hide()
            chatItemAuthorAvatar.renderAvatarOrInitials(author.d(), author.c())
        }
    }

    /**
     * When k() holds, the avatar is forced visible with no top margin. Otherwise g() picks the
     * middle or first bubble style, and j() picks its background.
     */
    private fun bindChatLayout(item: ChatMessageEvent) {
        if (item.k()) {
            chatItemAuthorAvatar.show()
            chatItemRootContainer.setMargins(top = 0)
        } else {
            chatItemRootContainer.setBubbleActions(
                item.g(),
                ifMiddleBubble = { applyMiddleBubbleBackground(item.j()) },
                ifFirstBubble = { applyInitialBubbleBackground(item.j()) }
            )
        }
    }

    /**
     * A non-auto bubble gets the normal background whether it is first or middle. Only auto
     * bubbles differ by position.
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

    private fun applyMiddleBubbleBackground(isAuto: Boolean) {
        chatItemAuthorName.hide()
        chatItemAuthorAvatar.gone()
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

    /**
     * A null or empty name hides the label instead of leaving a blank line. Initials are rendered
     * in either case.
     */
    private fun bindAuthorName(author: AssignedAgent) {
        if (author.a().isNullOrEmpty()) {
            chatItemAuthorName.hide()
        } else {
            chatItemAuthorName.show()
            chatItemAuthorName.text = author.a()
        }
        chatItemAuthorAvatar.renderInitials(author.d())
    }

    fun showLoadingDots() {
        chatItemLoadingDots.animate(shouldStart = true)
    }
}
