/*
 * Runs blocking work one task at a time on a single daemon thread. Any exception is caught into a
 * Result, which is handed back on the main thread.
 */
package com.melvinia.beacon.core.platform

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

internal object Background {
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "beacon-background").apply { isDaemon = true }
    }

    fun <T> run(work: () -> T, onResult: (Result<T>) -> Unit) {
        executor.execute {
            val result = runCatching(work)
            Handler(Looper.getMainLooper()).post { onResult(result) }
        }
    }
}
