package com.melvinia.beacon.core.platform.livedata

/**
 * One-off event: the first consume() returns the value, later calls return null.
 */
class Resource<T>(val value: T) {
    private var consumed = false

    fun consume(): T? {
        if (consumed) return null
        consumed = true
        return value
    }
}
