/*
 * Renders a customer's own chat message in a recycled list row. bind writes the linkified message
 * text and makes its links tappable, then bindStatus applies the colour scheme and branches on the
 * event status. A FAILED message shows the status text, gets a failed bubble background and a
 * debounced tap that hands the event to failsListener. Any other status hides the status text,
 * clears the tap handler and uses the regular bubble. In both branches isGrouped picks the
 * "normal" bubble drawable when true and the "initial" one when false.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.common.ClickDebouncer
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.linkifyWithoutFromHtml
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class CustomerChatMessageViewHolder(
    override val containerView: View,
    private val failsListener: (ChatMessageEvent) -> Unit
) : ChatItemViewHolder<ChatMessageEvent>(containerView), KoinAware, LayoutContainer {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first read must happen on one thread. It is
     * read only in showFailedState, so the Koin lookup runs only once a failed message is first
     * bound.
     */
    private val stringResolver: StringResolver by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<StringResolver>() }
    /**
     * One debouncer lives as long as the holder, so its 1000 ms window carries across rebinds of
     * recycled rows.
     */
    private val clickDebouncer = ClickDebouncer(FAILED_CLICK_DEBOUNCE_MILLIS)

    override fun bind(event: ChatMessageEvent) {
        containerView.findViewById<AppCompatTextView>(R.id.chatItemMessage).run {
            text = event.message.linkifyWithoutFromHtml()
        }

        containerView.findViewById<AppCompatTextView>(R.id.chatItemMessage).run {
            // Without LinkMovementMethod the link spans would be drawn but would not respond to
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
        }

        bindStatus(event)
    }

    private fun bindStatus(event: ChatMessageEvent) {
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).run {
            setColorSchemeAttrs(this, event.isGrouped)
        }

        // Holders are recycled, so the non-failed branch must hide the status text and drop the
        // tap handler a previous failed bind may have set.
        when (event.status) {
            ChatEventStatus.FAILED -> {
                showFailedState(event)
            }
            else -> {
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
                // isGrouped doubles as isNormalBubble: a grouped message gets the normal bubble,
                // and the first in a group gets the initial bubble.
                applyBubbleStyle(event.isGrouped)
            }
        }
    }

    private fun applyBubbleStyle(isNormalBubble: Boolean) {
        containerView.findViewById<TextView>(R.id.chatItemStatusText).run {
            // The status text is hidden here because a recycled holder may still show it from an
            // earlier failed bind.
            hide()
        }
        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).run {

            val drawableId =
                if (isNormalBubble) R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                else R.drawable.hs_beacon_customer_chat_initial_bubble_bg

            background = ContextCompat.getDrawable(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                drawableId
            )
        }
    }

    private fun showFailedState(event: ChatMessageEvent) {
        // Taps on a failed message are debounced before reaching failsListener
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer)
            .setOnClickListener {
                clickDebouncer.debounce {
                    failsListener(event)
                }
            }

        containerView.findViewById<TextView>(R.id.chatItemStatusText).apply {
            show()
            text = stringResolver.messageFailedText()
        }

        containerView.findViewById<FrameLayout>(R.id.chatItemBubble).run {

            // This uses the same grouped-to-normal and ungrouped-to-initial choice as
            // applyBubbleStyle, but with the failed drawables.
            val drawableId = if (event.isGrouped)
                R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
            else
                R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg

            background = ContextCompat.getDrawable(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                drawableId
            )
        }
    }

    companion object {
        private const val FAILED_CLICK_DEBOUNCE_MILLIS = 1000L
    }
}
