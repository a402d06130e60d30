package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.Backend
import jalbelia.lovevideostatus.hindicomedy.client.RequestClient
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths
import java.time.Duration

/**
 * This host's part of a run: the backend replacement from stubs/ on this machine, the app's
 * process-wide state as a new process has it, no Play Store, and a main looper that is idled
 * while Retrofit and AsyncTask work on their own threads.
 */
object AppHost {
    /**
     * The app id whose configuration the tests edit in the replacement.
     */
    const val APP_ID = "hindicomedy"

    val application: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the replacement (port 0: any free one) and points the app's endpoints at it. */
    fun start(port: Int = 0): Backend {
        // Paths.get resolves against the working directory, so runs start from the module root.
        val backend = Backend.start(port, Paths.get("stubs/backend/data.json"))
        // Both endpoints go to the same replacement, which serves the configuration, the videos
        // and the photo files.
        System.setProperty("backend.endpoint", "http://127.0.0.1:${backend.port()}")
        System.setProperty("photos.endpoint", "http://127.0.0.1:${backend.port()}")
        // Run after the properties are set, so no cached client keeps the old endpoint.
        newProcess()
        return backend
    }

    /** Clears what the app keeps in static fields, as a new process would. */
    fun newProcess() {
        // Set to null so the next use builds a new client on the current backend.endpoint.
        clear(RequestClient::class.java, "requestInterface")
        clear(Preferences::class.java, "preferences")
        listOf("configuration", "images", "videos", "currentImage", "currentVideo", "trendingVideos", "dailyVideo")
            .forEach { clear(SessionData::class.java, it) }
        // Binding to the Play Store's review service fails, so the app shows its own rate dialog.
        shadowOf(application).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE")
    }

    /**
     * set(null, null) works only on static fields; an instance field throws here.
     */
    private fun clear(type: Class<*>, field: String) =
        type.getDeclaredField(field).run { isAccessible = true; set(null, null) }

    /** Starts the activity that the manifest's LAUNCHER entry names. */
    fun launch(): Activity {
        // The manifest must name a LAUNCHER activity, or this throws.
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the start-up, accepting the privacy policy if asked, taps enter; returns the screen's intent. */
    fun enter(): Intent {
        val splash = launch() as FragmentActivity
        // A function, not a value, since the dialog appears later and may be re-created.
        fun privacy() = splash.supportFragmentManager.findFragmentByTag("PRIVACY_POLICY_DIALOG")?.view
        val enter = splash.findViewById<View>(R.id.splashButton)
        // The policy dialog and the enter button can come in either order, so either ends the
        // wait.
        settle { privacy() != null || enter.isShown }
        // With no policy dialog, as on a later start, this does nothing.
        privacy()?.findViewById<View>(R.id.textPositive)?.performClick()
        settle { enter.isShown }
        enter.performClick()
        // Waits for the splash to finish, so the started intent has been recorded.
        settle { splash.isFinishing }
        // Cleared so later reads of started activities see only what comes after.
        return shadowOf(splash).nextStartedActivity.also { shadowOf(splash).clearNextStartedActivities() }
    }

    /** Idles the main looper, letting time pass, until [done] holds (at most about 20 s). */
    fun settle(done: () -> Boolean) {
        // 400 rounds of 100 ms looper time, plus 25 ms real sleep each so Retrofit and AsyncTask
        // threads can answer.
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!done()) fail("the app did not get there")
    }

    /** The windows on screen: the activity, then the dialogs its fragments show. */
    fun windows(activity: Activity): List<View> = listOf(activity.window.decorView) +
        (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .mapNotNull { it.dialog?.window?.decorView }
}
