/*
 * Confirms a sent conversation. Render fills a title, an optional message and a conversations
 * button from the injected strings, then reports that the view was shown.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class EndedView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), KoinAware {

    private val strings: StringResolver by inject()

    init {
        orientation = VERTICAL
        inflate(context, R.layout.hs_beacon_view_ended, this)
    }

    /**
     * Can be called again; the texts and the click handler are simply overwritten.
     */
    fun renderConversationSentSuccessfully(
        expanded: Boolean,
        onViewSent: () -> Unit,
        onConversationsClick: () -> Unit
    ) {
        findViewById<TextView>(R.id.hs_beacon_ended_title).text = strings.messageSentTitle()
        findViewById<TextView>(R.id.hs_beacon_ended_message).apply {
            text = strings.messageSentText()
            // Collapsed mode hides the message and frees its space.
            visibility = if (expanded) VISIBLE else GONE
        }
        findViewById<Button>(R.id.hs_beacon_ended_conversations).apply {
            text = strings.viewConversationsText()
            setOnClickListener { onConversationsClick() }
        }
        // Posted, so onViewSent runs later on the UI thread rather than inside this call.
        post { onViewSent() }
    }
}
