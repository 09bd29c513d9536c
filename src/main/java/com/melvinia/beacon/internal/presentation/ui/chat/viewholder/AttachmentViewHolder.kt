/*
 * Renders an attachment chat event as an agent chat item with a tappable file name, a downloading
 * state and a styled bubble with an avatar. bind sets the name and a debounced tap that hands the
 * event to onOpenAttachment, then applies the event's status and finally the author styling.
 * bindAuthor passes isFirstInSequence and two closures to bindBubble on the root container. One
 * closure hides the avatar and picks a middle or normal bubble background. The other applies the
 * initial bubble background and renders the author's avatar or initials.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import androidx.core.content.ContextCompat
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.data.remote.chat.ChatAttachmentStatus
import com.melvinia.beacon.internal.presentation.common.ClickDebouncer
import com.melvinia.beacon.internal.presentation.extensions.view.hide
import com.melvinia.beacon.internal.presentation.extensions.view.invisible
import com.melvinia.beacon.internal.presentation.extensions.view.show
import com.melvinia.beacon.internal.presentation.ui.chat.model.AttachmentEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.hs_beacon_item_chat_attachment_agent.*

internal class AttachmentViewHolder(
    override val containerView: View,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val clickDebouncer: ClickDebouncer = ClickDebouncer()
) : ChatItemViewHolder<AttachmentEvent>(containerView),
    KoinAware,
    LayoutContainer {

    override fun bind(event: AttachmentEvent) {
        attachmentName.text = event.fileName

        // Set again on each bind so a recycled holder opens this event's attachment; the debouncer
        // drops rapid repeat taps.
        attachmentName.setOnClickListener {
            clickDebouncer.debounce { onOpenAttachment(event) }
        }

        updateStatus(event.status)
        bindAuthor(event)
    }

    private fun updateStatus(status: ChatAttachmentStatus) {
        // Only Downloading leads to showDownloadingState; every other status restores the ready
        // state. Both branches set the same three views, so a recycled holder never keeps another
        // item's loader or disabled name.
        when (status) {
            ChatAttachmentStatus.Downloading -> showDownloadingState()
            else -> hideDownloadingState()
        }
    }

    private fun showDownloadingState() {
        // A disabled view does not deliver clicks, so the debounced open listener cannot fire
        // again while the file is downloading.
        attachmentName.isEnabled = false
        attachmentIcon.invisible()
        downloadingAttachmentLoader.show()
    }

    private fun updateBubbleBackground(isMiddleBubble: Boolean) {
        // The avatar is made invisible for this closure, and isMiddleBubble alone then decides the
        // background. For example, true gives the middle bubble background and false gives the
        // normal one.
        chatItemAuthorAvatar.invisible()

        chatItemBubble.background = if (isMiddleBubble) {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_middle_bubble_bg
            )
        } else {
            ContextCompat.getDrawable(
                chatItemRootContainer.context,
                R.drawable.hs_beacon_agent_chat_normal_bubble_bg
            )
        }
    }

    private fun hideDownloadingState() {
        attachmentName.isEnabled = true
        attachmentIcon.show()
        downloadingAttachmentLoader.hide()
    }

    private fun bindAuthor(event: AttachmentEvent) {
        chatItemRootContainer.bindBubble(
            isFirstInSequence = event.isFirstInSequence,
            showDateClosure = { updateBubbleBackground(event.isMiddleBubble) },
            showAvatarClosure = {
                chatItemBubble.background = ContextCompat.getDrawable(chatItemRootContainer.context,
                    R.drawable.hs_beacon_agent_chat_initial_bubble_bg
                )
                chatItemAuthorAvatar.renderAvatarOrInitials(
                    event.author.initials,
                    event.author.photo
                )
                chatItemAuthorAvatar.show()
            }
        )
    }
}
