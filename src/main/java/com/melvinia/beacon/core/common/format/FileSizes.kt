/*
 * Formats a byte count for display: under 1024 it is shown as whole bytes, otherwise it is divided
 * by 1024 until below 1024 or at TB, e.g. 1536 gives "1.5 KB".
 */
package com.melvinia.beacon.core.common.format

import java.util.Locale

internal object FileSizes {
    private val UNITS = arrayOf("KB", "MB", "GB", "TB")

    fun formatSize(size: Long): String {
        if (size < 1024) return "$size B"
        var value = size / 1024.0
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit])
    }
}
