package com.melvinia.beacon.core.util

/**
 * Turns a `when` statement into an expression, so the compiler checks that it is exhaustive.
 */
internal val <T> T.exhaustive: T
    get() = this
