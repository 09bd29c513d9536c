package com.melvinia.beacon.internal.presentation.ui.reply

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.ui.R

internal class ComposeReplyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_compose_reply)
        findViewById<Toolbar>(R.id.composeReplyToolbar).setNavigationOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"

        fun start(activity: Activity, conversationId: String) = activity.startActivityForResult(
            Intent(activity, ComposeReplyActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId),
            99
        )
    }
}
