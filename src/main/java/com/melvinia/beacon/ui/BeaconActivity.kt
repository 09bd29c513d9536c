/*
 * Public entry point that starts the home screen and finishes at once, so it stays off the back
 * stack; open() adds FLAG_ACTIVITY_NEW_TASK so a non-activity context can start it, and @JvmStatic
 * lets Java call it directly.
 */
package com.melvinia.beacon.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity

class BeaconActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HomeActivity.start(this)
        finish()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) =
            context.startActivity(Intent(context, BeaconActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
