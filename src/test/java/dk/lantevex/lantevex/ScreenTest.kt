package dk.lantevex.lantevex

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.ui.R
import dk.lantevex.lantevex.Host.dart
import dk.lantevex.lantevex.Host.initialize
import helpdesk.HelpDeskServer
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/** Each test starts the server stand-in and boots the app; it ends with both stopped. */
abstract class ScreenTest {
    lateinit var server: HelpDeskServer
    lateinit var main: MainActivity

    @Before
    fun startApp() {
        server = Host.startServer()
        main = Host.boot()
    }

    /** Initializes [beaconId], identifies Ann, opens the home screen and taps its get in touch: gives what that starts. */
    fun getInTouch(beaconId: String): Intent {
        main.initialize(beaconId)
        main.dart("identify", mapOf("email" to "ann@lantevex.dk", "name" to "Ann Berg"))
        main.dart("open")
        val home = Host.launchStarted() as HomeActivity
        val answers = home.findViewById<RecyclerView>(R.id.answersArticleRecycler)
        Host.idle(3000) { (answers.adapter?.itemCount ?: 0) > 1 }
        answers.findViewHolderForAdapterPosition(answers.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.cantFindAnswerButton).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @After
    fun stopApp() {
        server.stop()
        stopKoin()
    }
}
