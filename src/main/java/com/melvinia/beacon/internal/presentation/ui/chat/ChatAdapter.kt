/*
 * An adapter whose view type is the layout resource id itself. onCreateViewHolder inflates that
 * layout and picks the holder that matches it. onBindViewHolder passes the row's event to that
 * holder. Retry callbacks pass the message text or the file name, which ChatActivity uses as the
 * pending key.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.chat.model.*
import com.melvinia.beacon.internal.presentation.ui.chat.viewholder.*
import com.melvinia.beacon.ui.R

/** The chat's rows: each is its item layout, which picks the holder, and the event that holder binds. */
internal class ChatAdapter(
    private val onRetry: (String) -> Unit,
    private val onOpenAttachment: (AttachmentEvent) -> Unit,
    private val onOpenFile: (ChatEvent) -> Unit,
    private val onOpenImage: (String, View) -> Unit
) : RecyclerView.Adapter<ChatItemViewHolder<Any>>() {

    var rows: List<Pair<Int, Any>> = emptyList()
        set(value) {
            field = value
            // Every assignment redraws the whole list, without any diffing.
            notifyDataSetChanged()
        }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].first

    /**
     * The cast is unchecked, so each layout must be paired with the event type its holder expects,
     * as ChatActivity's rows are.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItemViewHolder<Any> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.hs_beacon_item_chat_message_agent -> ChatMessageViewHolder(view)
            // A null message text retries with an empty key.
            R.layout.hs_beacon_item_chat_message_customer -> CustomerChatMessageViewHolder(view) { onRetry(it.message.orEmpty()) }
            R.layout.hs_beacon_item_chat_attachment_agent -> AttachmentViewHolder(view, onOpenAttachment)
            R.layout.hs_beacon_item_chat_image_agent -> ImageViewHolder(view, onOpenImage)
            R.layout.hs_beacon_item_chat_attachment_customer -> FileAttachmentViewHolder(view, onOpenFile, { onRetry(it.name()) })
            R.layout.hs_beacon_item_chat_image_customer -> ImageAttachmentViewHolder(view, { onRetry(it.name()) }, onOpenImage)
            R.layout.hs_beacon_item_chat_unfurled_link_agent -> ChatUnfurlViewHolder(view)
            R.layout.hs_beacon_item_chat_unfurled_link_customer -> UnfurledLinkViewHolder(view)
            else -> LineItemViewHolder(view)
        } as ChatItemViewHolder<Any>
    }

    override fun onBindViewHolder(holder: ChatItemViewHolder<Any>, position: Int) = holder.bind(rows[position].second)
}
