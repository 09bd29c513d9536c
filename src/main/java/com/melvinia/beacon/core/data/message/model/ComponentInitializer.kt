package com.melvinia.beacon.core.data.message.model

import android.content.Context
import com.melvinia.beacon.core.di.koin.beaconModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.startKoin

/**
 * Starts the SDK's Koin graph once, with the application context that BeaconInitProvider kept at app start.
 */
object ComponentInitializer {
    internal lateinit var appContext: Context

    fun initialize() {
        if (KoinContextHandler.getOrNull() == null) {
            startKoin {
                androidContext(appContext)
                modules(beaconModule)
            }
        }
    }
}
