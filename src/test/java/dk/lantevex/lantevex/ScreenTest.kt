package dk.lantevex.lantevex

import helpdesk.HelpDeskServer
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin

/** Each test starts the server stand-in and boots the app; it ends with both stopped. */
abstract class ScreenTest {
    lateinit var server: HelpDeskServer
    lateinit var main: MainActivity

    @Before
    fun startApp() {
        server = Host.startServer()
        main = Host.boot()
    }

    @After
    fun stopApp() {
        server.stop()
        stopKoin()
    }
}
