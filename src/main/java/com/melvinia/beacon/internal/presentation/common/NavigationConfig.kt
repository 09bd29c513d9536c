package com.melvinia.beacon.internal.presentation.common

import android.app.Activity

/**
 * Up navigation is offered only when the activity is not its task's root.
 */
internal class NavigationConfig {
    fun canNavigateUp(activity: Activity): Boolean = !activity.isTaskRoot
}
