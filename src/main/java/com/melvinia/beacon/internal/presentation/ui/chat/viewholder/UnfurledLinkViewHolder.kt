package com.melvinia.beacon.internal.presentation.ui.chat.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.ui.chat.model.UnfurledLinkEvent
import com.melvinia.beacon.ui.R

/**
 * Binds an unfurled link preview: it sets the title and description text, then applies the grouped
 * or ungrouped colour scheme to the root container.
 */
internal class UnfurledLinkViewHolder(
    view: View
) : ChatItemViewHolder<UnfurledLinkEvent>(view) {

    /**
     * All three views are looked up once, at construction, so rebinding a recycled row does not
     * call findViewById again.
     */
    private val titleView: TextView = view.findViewById(R.id.chatItemUnfurledTitle)
    private val descriptionView: TextView = view.findViewById(R.id.chatItemUnfurledDescription)
    private val rootContainer: ViewGroup = view.findViewById(R.id.chatItemRootContainer)

    override fun bind(event: UnfurledLinkEvent) {
        titleView.text = event.title
        descriptionView.text = event.description

        setColorSchemeAttrs(rootContainer, event.isGrouped)
    }
}
