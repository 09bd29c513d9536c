package com.melvinia.beacon.internal.presentation.common

import android.app.Activity

internal class NavigationConfig {
    /** Up leads somewhere only when another screen of the task lies below this one. */
    fun canNavigateUp(activity: Activity): Boolean = !activity.isTaskRoot
}
