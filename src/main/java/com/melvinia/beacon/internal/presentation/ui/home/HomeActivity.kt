package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.ui.R

internal class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_home)
        findViewById<AnswersView>(R.id.homeAnswersView).setup(
            onSearch = { _, _ -> },
            onSearchTextCleared = {},
            articleClick = {},
            getInTouchClick = {}
        )
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, HomeActivity::class.java))
    }
}
