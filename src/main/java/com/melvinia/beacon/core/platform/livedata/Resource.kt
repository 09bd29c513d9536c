/*
 * Wraps an event value so that consume hands it out once, and null after that.
 */
package com.melvinia.beacon.core.platform.livedata

class Resource<T>(val value: T) {
    private var consumed = false

    fun consume(): T? {
        if (consumed) return null
        consumed = true
        return value
    }
}
