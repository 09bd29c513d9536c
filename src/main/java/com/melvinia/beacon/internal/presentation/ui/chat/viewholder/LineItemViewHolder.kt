/*
 * Shows a line-item row by putting the event's message text in as it stands. Unlike the customer
 * bubble, there is no linkifying, no status branch and no click handling.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.melvinia.beacon.internal.presentation.ui.chat.model.ChatMessageEvent
import com.melvinia.beacon.ui.R
import kotlinx.android.extensions.LayoutContainer

internal class LineItemViewHolder(
    override val containerView: View
) : ChatItemViewHolder<ChatMessageEvent>(containerView), LayoutContainer {

    override fun bind(event: ChatMessageEvent) {
        containerView.findViewById<AppCompatTextView>(R.id.chatItemLineItemText).run {
            text = event.message
        }
    }
}
