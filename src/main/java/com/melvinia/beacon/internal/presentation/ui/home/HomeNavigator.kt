package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity

/** Told when a screen opened from home has finished. */
internal object HomeNavigator {
    fun onActivityFinished(activity: Activity) {
        // Nothing to do yet: home is still below the finished screen.
    }
}
