package dk.lantevex.lantevex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import dk.lantevex.lantevex.Host.dart
import dk.lantevex.lantevex.Host.initialize
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): Robolectric hosts the app and [Host] does the host's and the Dart side's part.
 * It starts the help-desk server stand-in, boots LantevexApp and MainActivity, sends initialize, identify and
 * open over the plugin's channel, then prints which screen is showing and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {

    @Test
    fun start() {
        val server = Host.startServer()
        val main = Host.boot()
        main.initialize("demo-beacon")
        println("identify: " + main.dart("identify", mapOf("email" to "jane@example.com", "name" to "Jane Doe")))
        println("open: " + main.dart("open"))
        val shown = Host.launchStarted() ?: main
        Host.idle(2000)
        println("Showing: " + shown.javaClass.name)

        val root = shown.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        endAnimations(root)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + png.absolutePath)
        server.stop()
    }

    /** Robolectric draws no frames, so a view animation would stay at its first frame in the screenshot. */
    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) {
            view.layoutAnimation = null
            (0 until view.childCount).forEach { endAnimations(view.getChildAt(it)) }
        }
    }
}
