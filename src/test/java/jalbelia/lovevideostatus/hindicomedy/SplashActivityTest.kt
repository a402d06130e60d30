package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.Backend
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Configuration
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.image.main.MainImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private lateinit var backend: Backend
    private val app get() = AppHost.application
    private val preferences get() = Preferences.getInstance(app)

    @Before
    fun startBackend() {
        backend = AppHost.start()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun Activity.dialog() = (this as FragmentActivity).supportFragmentManager
        .findFragmentByTag("PRIVACY_POLICY_DIALOG") as DialogFragment?

    private fun Activity.enterShown() = findViewById<View>(R.id.splashButton).visibility == View.VISIBLE

    private fun Activity.snackbar() =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_action)?.takeIf { it.isShown }

    /** Launches with the backend stopped until the error snackbar shows, then starts the backend again on its port. */
    private fun launchWhileTheBackendIsDown(): Activity {
        val port = backend.port()
        backend.stop()
        val splash = AppHost.launch()
        AppHost.settle { splash.snackbar() != null }
        backend = Backend.start(port, Paths.get("stubs/backend/data.json"))
        return splash
    }

    /** Taps enter and returns the screen that the start-up opens. */
    private fun enter(splash: Activity): String? {
        splash.findViewById<View>(R.id.splashButton).performClick()
        AppHost.settle { splash.isFinishing }
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    /** VIDEOS on a first run: content stored, the privacy dialog, then enter opens MainActivity; a second start skips the dialog. */
    @Test
    fun videosFirstRunAsksPrivacyThenEnters() {
        val splash = AppHost.launch()
        AppHost.settle { splash.dialog()?.view != null }
        val videos = SessionData.getVideos(splash)
        assertEquals(8, videos.size)
        assertTrue(videos.any { it._id == SessionData.getDailyVideo(splash)._id })

        val policy = splash.dialog()!!.requireView()
        policy.findViewById<View>(R.id.textNegative).performClick()
        assertEquals(app.getString(R.string.privacyPolicyUrl), shadowOf(splash).nextStartedActivity.dataString)
        policy.findViewById<View>(R.id.textPositive).performClick()
        AppHost.settle { splash.enterShown() }
        assertTrue(preferences.isPrivacyPolicyAccepted)
        assertEquals(MainActivity::class.java.name, enter(splash))
        assertEquals(1, preferences.sessionCount)

        AppHost.newProcess()
        val again = AppHost.launch()
        AppHost.settle { again.enterShown() }
        assertNull(again.dialog())
    }

    /** IMAGENES fetches the photo set and enters the image screen; HIBRIDO fetches videos, then images, and enters the video screen. */
    @Test
    fun imagesAndHybridContentEnterTheirScreens() {
        preferences.isPrivacyPolicyAccepted = true
        backend.app(AppHost.APP_ID)["content"] = "IMAGENES"
        var splash = AppHost.launch()
        AppHost.settle { splash.enterShown() }
        assertEquals(4, SessionData.getImages(splash).size)
        assertNull(SessionData.getVideos(splash))
        assertEquals(MainImageActivity::class.java.name, enter(splash))

        backend.app(AppHost.APP_ID)["content"] = "HIBRIDO"
        AppHost.newProcess()
        preferences.setImages("")
        splash = AppHost.launch()
        AppHost.settle { splash.enterShown() }
        assertEquals(8, SessionData.getVideos(splash).size)
        assertEquals(4, SessionData.getImages(splash).size)
        assertEquals(MainActivity::class.java.name, enter(splash))
    }

    /** With the backend down on a first run the error snackbar shows; its retry, once the backend is up, loads the content. */
    @Test
    fun backendDownOnFirstRunShowsTheErrorThenRetries() {
        val splash = launchWhileTheBackendIsDown()
        assertTrue(splash.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text
            .contentEquals(app.getString(R.string.splashErrorMessage)))
        splash.snackbar()!!.performClick()
        AppHost.settle { splash.dialog()?.view != null }
        assertEquals(8, SessionData.getVideos(splash).size)
    }

    /** A failed video fetch, with only the configuration stored, offers a retry, which loads the content once the backend is back. */
    @Test
    fun retryLoadsTheVideosOnceTheBackendIsBack() {
        SessionData.setConfiguration(app, Configuration(content = "VIDEOS", category = AppHost.APP_ID))
        val splash = launchWhileTheBackendIsDown()
        splash.snackbar()!!.performClick()
        AppHost.settle { splash.dialog()?.view != null }
        assertEquals(8, SessionData.getVideos(splash).size)
    }

    /** With content stored by an earlier run, a failed fetch still reaches the enter button. */
    @Test
    fun storedContentStillReachesEnter() {
        preferences.isPrivacyPolicyAccepted = true
        SessionData.setConfiguration(app, Configuration(content = "VIDEOS", category = AppHost.APP_ID))
        SessionData.setVideos(app, listOf(Video(_id = "stored", title = "Stored")))
        backend.stop()
        AppHost.newProcess()
        val splash = AppHost.launch()
        AppHost.settle { splash.enterShown() }
        assertEquals("stored", SessionData.getDailyVideo(splash)._id)
    }

    /** The daily video stays for the rest of the day and is drawn again on a new day. */
    @Test
    fun dailyVideoChangesOnlyOnANewDay() {
        preferences.isPrivacyPolicyAccepted = true
        SessionData.setDailyVideo(app, Video(_id = "yesterday"))
        preferences.dailyLastDate = System.currentTimeMillis()
        var splash = AppHost.launch()
        AppHost.settle { splash.enterShown() }
        assertEquals("yesterday", SessionData.getDailyVideo(splash)._id)

        preferences.dailyLastDate = System.currentTimeMillis() - 24 * 60 * 60 * 1000
        splash = AppHost.launch()
        AppHost.settle { splash.enterShown() }
        assertTrue(SessionData.getVideos(splash).any { it._id == SessionData.getDailyVideo(splash)._id })
    }

    /** Opened from a notification, the splash closes at once and clears the flag. */
    @Test
    fun openedFromNotificationClosesAtOnce() {
        preferences.isAppOpenFromNotification = true
        val splash = AppHost.launch()
        assertTrue(splash.isFinishing)
        assertFalse(preferences.isAppOpenFromNotification)
        assertNull(SessionData.getVideos(splash))
    }
}
