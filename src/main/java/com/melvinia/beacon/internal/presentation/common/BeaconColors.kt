/*
 * Derives the screen colors from the primary and text colors; the status bar color is the primary
 * color blended 20% toward black.
 */
package com.melvinia.beacon.internal.presentation.common

import android.graphics.Color
import androidx.core.graphics.ColorUtils

internal class BeaconColors(val primaryColor: Int, val textColor: Int) {
    val statusBarColor = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.2f)
    val backgroundColor = primaryColor
    val primaryTextColor = textColor

    fun colors(): IntArray = intArrayOf(primaryColor, statusBarColor)
}
