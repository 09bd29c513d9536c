/*
 * Binds one chat row for a file attachment: the name is set on every bind, then the event's status
 * picks one of two setups for the row. A FAILED event routes taps on the row and the name to the
 * upload-failure callback, colours the name with the header colour, shows the failure status text
 * and applies failed bubble drawables. Any other status hides that text, drops the row listener,
 * opens the attachment from a name tap through the debouncer, uses the link colour and applies
 * normal bubble drawables. Each setup overwrites what the other sets, because a reused holder can
 * change status between binds.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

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
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

/**
 * Without a debouncer argument, each holder constructs its own ClickDebouncer, so holders never
 * share one.
 */
internal class FileAttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: ((ChatEvent) -> Unit),
    private val attachmentUploadFailsListener: ((ChatEvent) -> Unit),
    private val clickDebouncer: ClickDebouncer = ClickDebouncer()
) : ChatItemViewHolder<ChatEvent>(containerView), KoinAware, LayoutContainer {

    /**
     * Fetched from Koin on first read, which happens only in showStatusText, so a holder that
     * never binds a failed event never resolves it; the NONE mode does no locking, so it must be
     * read from a single thread.
     */
    private val stringResolver: StringResolver by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<StringResolver>() }

    override fun bind(event: ChatEvent) {
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).text = event.name()

        // Only FAILED takes the failed setup; every other status value falls to the default one.
        when (event.status()) {
            ChatEventStatus.FAILED -> bindFailedEvent(event)
            else -> bindDefaultEvent(event)
        }
    }

    private fun bindFailedEvent(event: ChatEvent) {
        // The lambda captures the event of this bind, so a reused holder reports whichever event
        // it was bound to last.
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener {
            attachmentUploadFailsListener(event)
        }
        // The name too, in place of the open listener that an earlier default bind set on it.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setOnClickListener {
            attachmentUploadFailsListener(event)
        }

        // Colour is set on every bind, header colour here and link colour in bindDefaultEvent, so
        // a recycled name never keeps the other state's colour.
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setTextColor(
            ContextCompat.getColor(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                R.color.hs_beacon_chat_end_text_header_color
            )
        )
        showStatusText()
        applyFailedBubbleBackground(event)
    }

    private fun applyFailedBubbleBackground(event: ChatEvent) {
        // applyBubbleBackground receives the root container, event.isInitial() and two setters,
        // one for the normal and one for the initial shape, each assigning a failed drawable to
        // the bubble frame.
        applyBubbleBackground(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isInitial(),
            normalBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_failed_bg
                    )
            },
            initialBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_failed_bg
                    )
            })
    }

    private fun bindDefaultEvent(event: ChatEvent) {
        // Clears the status text and row listener left by an earlier failed bind of this reused holder.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).hide()
        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).setOnClickListener(null)
        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setOnClickListener {
            // Opening goes through clickDebouncer.debounce rather than calling onOpenAttachment
            // directly, and this listener replaces the failure listener that a failed bind left on
            // the name.
            clickDebouncer.debounce {
                onOpenAttachment(event)
            }
        }

        containerView.findViewById<AppCompatTextView>(R.id.attachmentName).setTextColor(
            ContextCompat.getColor(
                containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                R.color.hs_beacon_text_link_color
            )
        )
        applyNormalBubbleBackground(event)
    }

    private fun applyNormalBubbleBackground(event: ChatEvent) {
        // Mirrors applyFailedBubbleBackground with the non-failed normal and initial drawables, so
        // a holder whose event returns from FAILED gets the regular bubble back.
        applyBubbleBackground(containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer), event.isInitial(),
            normalBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_normal_bubble_bg
                    )
            },
            initialBubbleDisplay = {
                containerView.findViewById<FrameLayout>(R.id.chatItemBubble).background =
                    ContextCompat.getDrawable(
                        containerView.findViewById<ConstraintLayout>(R.id.chatItemRootContainer).context,
                        R.drawable.hs_beacon_customer_chat_initial_bubble_bg
                    )
            })
    }

    private fun showStatusText() {
        // The text is set before the view is shown; bindDefaultEvent only hides the view, so this
        // text stays until the next failed bind overwrites it.
        containerView.findViewById<TextView>(R.id.chatItemStatusText).text = stringResolver.messageFailedText()
        containerView.findViewById<TextView>(R.id.chatItemStatusText).show()
    }
}
