/*
 * Boots the host app under Robolectric and drives the plugin through method calls, as the Dart
 * side would make them: initialize sets the current beacon id, identify fills each customer field,
 * clear removes the customer, and an unknown method answers "not implemented". stopKoin after each
 * test lets the next boot start a fresh Koin container.
 */
package dk.lantevex.lantevex

import com.melvinia.beacon.Beacon
import dk.lantevex.lantevex.Host.dart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun appStartsAndTheRegisteredPluginReachesBeacon() {
        val main = Host.boot()
        assertTrue(RuntimeEnvironment.getApplication() is LantevexApp)

        assertEquals("ok", main.dart("initialize", mapOf("beaconId" to "beacon-1")))
        assertEquals("beacon-1", Beacon.current?.beaconId)

        main.dart("identify", mapOf("email" to "a@b.dk", "name" to "Ann", "signature" to "sig", "jobTitle" to "CTO", "avatarUrl" to "u"))
        val customer = Beacon.customer()!!
        assertEquals(listOf("a@b.dk", "Ann", "sig", "CTO", "u"),
            listOf(customer.email, customer.name, customer.signature, customer.jobTitle, customer.avatarUrl))
        main.dart("clear")
        assertNull(Beacon.customer())
        assertEquals("not implemented", main.dart("unknown"))
    }
}
