package com.melvinia.beacon

import android.content.Context
import com.melvinia.beacon.core.data.message.model.ComponentInitializer
import com.melvinia.beacon.core.platform.Background
import com.melvinia.beacon.internal.core.model.BeaconSettings
import com.melvinia.beacon.internal.data.remote.BeaconApi
import java.util.UUID

/**
 * The SDK's entry point: `Builder().withBeaconId(id).build()` sets the SDK up for that beacon (its
 * settings are fetched from the server), and the customer given to [identify] is kept, across app
 * restarts, until [logout].
 */
class Beacon private constructor(val beaconId: String) {
    private var settings: Result<BeaconSettings>? = null
    private val waiting = mutableListOf<(Result<BeaconSettings>) -> Unit>()

    private fun fetch() {
        settings = null
        Background.run({ BeaconApi.beacon(beaconId) }) { result ->
            settings = result
            waiting.toList().also { waiting.clear() }.forEach { it(result) }
        }
    }

    class Builder {
        private var beaconId = ""

        fun withBeaconId(id: String) = apply { beaconId = id }

        fun build(): Beacon {
            ComponentInitializer.initialize()
            return Beacon(beaconId).also {
                current = it
                it.fetch()
            }
        }
    }

    internal class Customer(
        val email: String?,
        val name: String?,
        val jobTitle: String?,
        val avatarUrl: String?,
        val signature: String?
    )

    companion object {
        internal var current: Beacon? = null
            private set

        private val preferences
            get() = ComponentInitializer.appContext.getSharedPreferences("hs_beacon_customer", Context.MODE_PRIVATE)

        @JvmStatic
        fun identify(email: String?, name: String?, jobTitle: String?, avatarUrl: String?, signature: String?) {
            preferences.edit()
                .putString("email", email).putString("name", name).putString("jobTitle", jobTitle)
                .putString("avatarUrl", avatarUrl).putString("signature", signature)
                .apply()
        }

        @JvmStatic
        fun logout() {
            preferences.edit().clear().apply()
        }

        /** The identified customer, or null when nobody is identified. */
        internal fun customer(): Customer? = preferences.run {
            getString("email", null)?.let {
                Customer(it, getString("name", null), getString("jobTitle", null), getString("avatarUrl", null), getString("signature", null))
            }
        }

        /** This device's id, made once and kept. */
        internal val deviceId: String
            get() = ComponentInitializer.appContext.getSharedPreferences("hs_beacon_device", Context.MODE_PRIVATE).run {
                getString("id", null) ?: UUID.randomUUID().toString().also { edit().putString("id", it).apply() }
            }

        /** The current beacon's settings once fetched, or null. */
        internal fun loadedSettings(): BeaconSettings? = current?.settings?.getOrNull()

        /**
         * Gives the current beacon's settings on the main thread once they are fetched (at once if they
         * are); after a failed fetch it fetches again. A failed fetch, or no initialize, gives the error.
         */
        internal fun settings(onResult: (Result<BeaconSettings>) -> Unit) {
            val beacon = current ?: return onResult(Result.failure(IllegalStateException("Beacon is not initialized")))
            beacon.settings?.takeIf { it.isSuccess }?.let { return onResult(it) }
            if (beacon.settings != null) beacon.fetch()
            beacon.waiting += onResult
        }

        fun logsEnabled(): Boolean = true
    }
}
