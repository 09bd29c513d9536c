/*
 * Keeps unsent reply text per conversation id in the companion's drafts map, which lives in
 * process memory for as long as the class is loaded. onCreate refills the field from that map, a
 * successful send removes the entry, and back either stores the text or removes the entry. start()
 * opens the screen for result with COMPOSE_REPLY_REQUEST, so the caller reads RESULT_OK,
 * RESULT_DRAFT or RESULT_NO_DRAFT in its result callback.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.core.di.koin.KoinAware
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.data.remote.BeaconApi
import com.melvinia.beacon.internal.presentation.common.StringResolver
import com.melvinia.beacon.internal.presentation.extensions.ui.showSnackbar
import com.melvinia.beacon.ui.R
import org.koin.core.inject

/**
 * Writes a reply: Send posts it and returns RESULT_OK; leaving keeps unsent text as the conversation's draft
 * and returns [RESULT_DRAFT], or [RESULT_NO_DRAFT] when there is none.
 */
internal class ComposeReplyActivity : AppCompatActivity(), KoinAware {
    private val strings: StringResolver by inject()
    /**
     * A missing extra yields an empty id rather than null, and that id is still used as the draft
     * key and as the reply target.
     */
    private val conversationId get() = intent.getStringExtra(EXTRA_CONVERSATION_ID).orEmpty()
    private val text get() = findViewById<EditText>(R.id.composeReplyText)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)
        findViewById<Toolbar>(R.id.composeReplyToolbar).setNavigationOnClickListener { onBackPressed() }
        text.setText(drafts[conversationId])
        findViewById<Button>(R.id.composeReplySend).apply {
            // Inside apply, text is the Button's own label, not the activity's EditText getter of
            // the same name.
            text = strings.sendButtonText()
            setOnClickListener { send() }
        }
    }

    private fun send() {
        val reply = text.text.toString().trim()
        // Whitespace-only input sends nothing and gives no feedback.
        if (reply.isEmpty()) return
        Background.run({ BeaconApi.reply(conversationId, Beacon.customer()?.name.orEmpty(), reply) }) { result ->
            result.onSuccess {
                // The draft is dropped only on success; on failure the screen stays open with its
                // text, so the user can send again.
                drafts -= conversationId
                setResult(Activity.RESULT_OK)
                finish()
            }.onFailure { text.showSnackbar(strings.errorMessage()) }
        }
    }

    override fun onBackPressed() {
        val draft = text.text.toString()
        // The draft is stored untrimmed while send() trims; whitespace-only text counts as no
        // draft and clears any stored one.
        if (draft.isBlank()) drafts -= conversationId else drafts[conversationId] = draft
        setResult(if (draft.isBlank()) RESULT_NO_DRAFT else RESULT_DRAFT)
        finish()
    }

    companion object {
        private const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
        /**
         * Both custom codes differ from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
         * tell a saved draft from a sent reply or a cancel.
         */
        const val RESULT_DRAFT = 100
        const val RESULT_NO_DRAFT = 101
        const val COMPOSE_REPLY_REQUEST = 99

        /** Unsent replies, by conversation id. */
        val drafts = mutableMapOf<String, String>()

        fun start(activity: Activity, conversationId: String) = activity.startActivityForResult(
            Intent(activity, ComposeReplyActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId),
            COMPOSE_REPLY_REQUEST
        )
    }
}
