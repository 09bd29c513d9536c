package com.melvinia.beacon

import android.content.Context
import com.melvinia.beacon.core.data.message.model.ComponentInitializer

/**
 * The SDK's entry point: `Builder().withBeaconId(id).build()` sets the SDK up for that beacon, and the
 * customer given to [identify] is kept (across app restarts) until [logout].
 */
class Beacon private constructor(val beaconId: String) {

    class Builder {
        private var beaconId = ""

        fun withBeaconId(id: String) = apply { beaconId = id }

        fun build(): Beacon {
            ComponentInitializer.initialize()
            return Beacon(beaconId).also { current = it }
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

        fun logsEnabled(): Boolean = true
    }
}
