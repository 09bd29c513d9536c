/*
 * A bottom bar with an attach button and a send button. On every call, render sets their texts
 * from the injected string resolver, the attach button's visibility, the send button's enabled
 * state and both click handlers.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.ui.R
import org.koin.core.inject

internal class BeaconComposerBottomBar(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), KoinAware {

    private val strings: StringResolver by inject()

    init {
        inflate(context, R.layout.hs_beacon_view_composer_bottom_bar, this)
    }

    fun render(
        allowAttachments: Boolean,
        sendEnabled: Boolean,
        onAttachClick: () -> Unit,
        onSendClick: () -> Unit
    ) {
        findViewById<Button>(R.id.hs_beacon_composer_attach).apply {
            text = strings.attachButtonText()
            // GONE takes the button out of the layout, not just out of sight.
            visibility = if (allowAttachments) VISIBLE else GONE
            // Each call replaces the listeners, so the latest lambdas are the ones used.
            setOnClickListener { onAttachClick() }
        }
        findViewById<Button>(R.id.hs_beacon_composer_send).apply {
            text = strings.sendButtonText()
            isEnabled = sendEnabled
            setOnClickListener { onSendClick() }
        }
    }
}
