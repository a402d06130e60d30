package jalbelia.lovevideostatus.hindicomedy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app on this host (not a test: scripts/start.sh runs it against the backend
 * replacement): the LAUNCHER activity, run until the start-up settles, then the texts on screen
 * are printed and a screenshot is saved as target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {

    /**
     * A JUnit test only so that Robolectric's runner gives it an app and a looper.
     */
    @Test
    fun launch() {
        AppHost.newProcess()
        val activity = AppHost.launch()
        // Rounds in a row with unchanged texts: 10 rounds of 100 ms looper time make the second.
        var quiet = 0
        var last = ""
        // Settled once the texts on screen stay the same for a second.
        AppHost.settle {
            val texts = AppHost.windows(activity).flatMap { texts(it) }.joinToString("\n")
            // Any change resets the count to 0.
            quiet = if (texts == last) quiet + 1 else 0
            last = texts
            quiet >= 10
        }
        println("== ${activity.javaClass.simpleName} ==\n$last")
        // What the start-up fetched and stored, as the next screens will read it.
        val configuration = SessionData.getConfiguration(activity)
        println("== Fetched: content ${configuration.content}, ${SessionData.getVideos(activity)?.size ?: 0} videos, " +
            "${SessionData.getImages(activity).size} images, daily video: ${SessionData.getDailyVideo(activity)?.title}")

        val root = activity.window.decorView
        // Sized to the activity window; dialogs are drawn over it on the same canvas.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Order counts: the activity first, then the dialogs over it.
        AppHost.windows(activity).forEach { it.draw(canvas) }
        // Needs the target directory to exist already.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/launch.png")
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and all their children add no text.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank texts are left out, so empty fields do not count as changes.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
