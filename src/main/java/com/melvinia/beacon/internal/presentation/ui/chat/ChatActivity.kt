package com.melvinia.beacon.internal.presentation.ui.chat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.rating.ChatRatingView
import com.melvinia.beacon.ui.R

internal class ChatActivity : AppCompatActivity() {

    private lateinit var ratingView: ChatRatingView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        ratingView = ChatRatingView.create(this)
        ratingView.getEventLiveData().observe(this) { it.consume()?.let { finish() } }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ratingView.onSaveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ratingView.onRestoreState(savedInstanceState)
    }
}
