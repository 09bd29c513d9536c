/*
 * Returns its receiver, so a when that it follows must cover every case.
 */
package com.melvinia.beacon.core.util

internal val <T> T.exhaustive: T
    get() = this
