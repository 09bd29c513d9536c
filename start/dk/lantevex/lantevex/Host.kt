package dk.lantevex.lantevex

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.data.remote.BeaconApi
import helpdesk.HelpDeskServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The parts of a run that are not the program's own: the Android host's (Robolectric leaves out creating the
 * manifest's content providers and launching the activities that the app starts), the Dart side's (the calls
 * that the app's Dart code makes on the plugin's channel) and the help-desk server's. Used by the start and the tests.
 */
object Host {
    /** Starts the help-desk server stand-in on a free loopback port and points the SDK's setting at it. */
    fun startServer(): HelpDeskServer = HelpDeskServer.start().also { System.setProperty(BeaconApi.URL_SETTING, it.url) }

    /** Creates the manifest's content providers, as the system does when the app starts, then MainActivity. */
    fun boot(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Sends a method call on the plugin's channel as the Dart side does; gives "ok", "error: .." or "not implemented". */
    fun MainActivity.dart(method: String, arguments: Map<String, Any?>? = null): String {
        var answer = ""
        flutterEngine.dartExecutor.invokeMethod("beacon", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { answer = "ok" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error: $errorMessage" }
            override fun notImplemented() { answer = "not implemented" }
        })
        idle()
        return answer
    }

    /** Sends initialize as the Dart side does, and waits until the SDK has the beacon's settings (or their error). */
    fun MainActivity.initialize(beaconId: String) {
        dart("initialize", mapOf("beaconId" to beaconId))
        var done = false
        Beacon.settings { done = true }
        idle(5000) { done }
    }

    /** Launches each activity that the app has started, in order, and gives the last one (or null). */
    fun launchStarted(): Activity? {
        var shown: Activity? = null
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return shown
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            shown = Robolectric.buildActivity(type, intent).setup().get()
            idle()
        }
    }

    /**
     * Runs the main looper, its clock moving on with real time, until [done] holds (background work posts its
     * results there), or for [millis].
     */
    fun idle(millis: Long = 300, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}
