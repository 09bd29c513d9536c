package com.melvinia.beacon.internal.presentation.common

import android.graphics.Color
import androidx.core.graphics.ColorUtils

/**
 * The beacon's brand colours: primaryColor for bars and buttons, textColor for text drawn on it.
 */
internal class BeaconColors(val primaryColor: Int, val textColor: Int) {
    val statusBarColor: Int
        get() = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.2f)
    val backgroundColor: Int
        get() = primaryColor
    val primaryTextColor: Int
        get() = textColor

    fun colors(): IntArray = intArrayOf(primaryColor, statusBarColor)
}
