package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.ui.R

internal class ConversationsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_conversations)
        findViewById<Toolbar>(R.id.conversationsToolbar).setNavigationOnClickListener { finish() }
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, ConversationsActivity::class.java))
    }
}
