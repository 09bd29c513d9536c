/*
 * Skips an action that comes within windowMillis of the last one that ran. Skipped clicks do not
 * restart the window, so clicks at 0, 300 and 600 ms run at 0 and 600.
 */
package com.melvinia.beacon.internal.presentation.common

import android.os.SystemClock

internal class ClickDebouncer(private val windowMillis: Long = 500L) {
    private var lastClick: Long? = null

    fun debounce(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        val last = lastClick
        if (last != null && now - last < windowMillis) return
        lastClick = now
        action()
    }
}
