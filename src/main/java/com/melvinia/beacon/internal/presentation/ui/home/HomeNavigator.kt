package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity

internal object HomeNavigator {
    /** Get in touch from the home screen or an article. */
    fun getInTouch(activity: Activity) = SendMessageActivity.start(activity)

    /** A beacon screen has finished: the screen behind it (home, or the app) carries on as it was, so nothing is due. */
    fun onActivityFinished(activity: Activity) = Unit
}
