package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity
import android.content.Intent
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity

internal object HomeNavigator {
    /** Get in touch from the home screen or an article: the chat when the beacon's settings enable it, else the message form. */
    fun getInTouch(activity: Activity) =
        if (Beacon.loadedSettings()?.chatEnabled == true) activity.startActivity(Intent(activity, ChatActivity::class.java))
        else SendMessageActivity.start(activity)

    /** A beacon screen has finished: the screen behind it (home, or the app) carries on as it was, so nothing is due. */
    fun onActivityFinished(activity: Activity) = Unit
}
