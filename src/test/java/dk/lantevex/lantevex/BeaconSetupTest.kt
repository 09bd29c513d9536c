/*
 * Checks that channel calls reach the native screens: a beacon's primary color lands both in the
 * Koin-held BeaconColors and on a newly built message screen, the identified customer's name and
 * email prefill the message form until logout, and an unknown beacon id leaves the message screen
 * on its error view.
 */
package dk.lantevex.lantevex

import android.graphics.Color
import android.view.View
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.presentation.common.BeaconColors
import com.melvinia.beacon.internal.presentation.common.widget.BeaconErrorView
import com.melvinia.beacon.internal.presentation.common.widget.MessageFormView
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import dk.lantevex.lantevex.Host.dart
import dk.lantevex.lantevex.Host.initialize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Initialize, identify and logout through the plugin's channel, with the server stand-in running. */
@RunWith(RobolectricTestRunner::class)
class BeaconSetupTest : ScreenTest() {

    /**
     * Builds a fresh message screen through its full lifecycle, then idles so its background loads
     * settle; a new instance on each call reflects the customer as they are now.
     */
    private fun messageScreen() = Robolectric.buildActivity(SendMessageActivity::class.java).setup().get().also { Host.idle() }

    @Test
    fun initializeGivesTheBeaconsSettingsToTheScreens() {
        main.initialize("demo-beacon")
        assertEquals(Color.parseColor("#0B6E4F"), KoinContextHandler.get().get<BeaconColors>().primaryColor)
        assertEquals(Color.parseColor("#0B6E4F"), messageScreen().beaconColors.primaryColor)
    }

    @Test
    fun identifiedCustomerPrefillsTheFormUntilLogout() {
        main.initialize("demo-beacon")
        main.dart("identify", mapOf("email" to "ann@lantevex.dk", "name" to "Ann Berg", "signature" to "s", "jobTitle" to "CTO", "avatarUrl" to ""))
        val values = messageScreen().findViewById<MessageFormView>(R.id.messageForm).formFieldValues()
        assertEquals("Ann Berg" to "ann@lantevex.dk", values.name to values.email)

        main.dart("logout")
        assertNull(Beacon.customer())
        // A screen built after logout has an empty email field.
        assertEquals("", messageScreen().findViewById<MessageFormView>(R.id.messageForm).formFieldValues().email)
    }

    @Test
    fun unknownBeaconShowsTheScreensErrorWithRetry() {
        main.initialize("no-such-beacon")
        val screen = messageScreen()
        assertEquals(View.VISIBLE, screen.findViewById<BeaconErrorView>(R.id.errorView).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.messageForm).visibility)
        // Retry with the same unknown beacon fails again, so the error view stays.
        screen.findViewById<View>(R.id.errorViewAction).performClick()
        Host.idle()
        assertEquals(View.VISIBLE, screen.findViewById<BeaconErrorView>(R.id.errorView).visibility)
    }
}
