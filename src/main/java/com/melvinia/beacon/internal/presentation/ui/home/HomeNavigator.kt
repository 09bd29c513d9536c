package com.melvinia.beacon.internal.presentation.ui.home

import android.app.Activity

internal object HomeNavigator {
    fun onActivityFinished(activity: Activity) = Unit
}
