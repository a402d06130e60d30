/*
 * Tests the image screens against the backend replacement. MainImageActivity is reached either by
 * the start-up with content "IMAGENES", or by MainActivity's button with "HIBRIDO".
 * PlayerImageActivity is built from the intent that a list tap starts. AppHost.start points
 * photos.endpoint at the replacement, so Image.url leads there, and backend.requests() shows
 * whether a picture was actually fetched. Configuration is written through config before the
 * start-up reads it.
 */
package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.presentation.image.main.MainImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.image.player.PlayerImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainImageActivityTest {
    private lateinit var backend: Backend
    /**
     * This is the backend's own app entry, so a write takes effect only for start-ups that run
     * after it.
     */
    private val config get() = backend.app(AppHost.APP_ID)

    @Before fun setUp() { backend = AppHost.start() }

    /**
     * Stops the backend so its port is freed for the next test.
     */
    @After fun tearDown() = backend.stop()

    /** The list shows every photo of the set with its title, and no up arrow as home screen. */
    @Test fun listsEveryImageWithItsTitle() {
        val activity = openImages()
        val titles = rows(activity).map { it.findViewById<TextView>(R.id.imageTitleTextView).text.toString() }
        assertEquals(listOf("Laughing crowd", "Stage night", "Funny faces", "Chai break"), titles)
        // As the screen the start-up leads to, the home-as-up bit of the display options is zero.
        assertEquals(0, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
    }

    /** The header shows the configured English name. */
    @Test fun headerShowsEnglishName() = assertEquals("Photos", header())

    /** The header shows the configured Spanish name on a Spanish device. */
    @Config(qualifiers = "es")
    @Test fun headerShowsSpanishName() = assertEquals("Imágenes", header())

    /** A tap (a quick second one is ignored) opens the viewer of that photo and its picture from the replacement; up closes it. */
    @Test fun tappingAnImageOpensItsViewer() {
        val activity = openImages()
        val row = rows(activity)[1]
        // The second click comes well within a second, so setSafeClickListener drops it.
        row.performClick()
        row.performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        // Reading the started intent removes it from the queue. The null here shows that only one
        // activity was started.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(PlayerImageActivity::class.java.name, intent.component!!.className)
        // The viewer takes its image from SessionData.currentImage, which the tap set, so the
        // title shown is that of row 1.
        val viewer = Robolectric.buildActivity(PlayerImageActivity::class.java, intent).setup().get()
        assertEquals("Stage night", viewer.findViewById<TextView>(R.id.playerImageTitleTextView).text.toString())
        // The path is built as /server/id_secret.jpg. For example, server 65535, id 50000002 and
        // secret abc20def2 give this string.
        val picture = "/65535/50000002_abc20def2.jpg"
        assertEquals("http://127.0.0.1:${backend.port()}$picture", SessionData.currentImage!!.url)
        val imageView = viewer.findViewById<ImageView>(R.id.playerImageView)
        // Picasso loads the picture off the main thread, so the test waits until the drawable is
        // set.
        AppHost.settle { imageView.drawable != null }
        assertTrue(picture in backend.requests())
        viewer.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(viewer.isFinishing)
    }

    /** Each return counts a view; the appiraterViews-th shows the rate prompt, whose positive button rates. */
    @Test fun secondReturnShowsRatePromptThatOpensTheStore() {
        // With 2, the prompt should come on the second return and not on the first.
        config["appiraterViews"] = 2L
        val activity = openImages()
        val row = rows(activity)[0]
        fun viewAndReturn() {
            row.performClick()
            // receiveResult delivers RESULT_OK for the intent the tap started, which is how a
            // return is counted. The idle then gives the prompt time to appear.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        fun prompt() = activity.supportFragmentManager.findFragmentByTag("RATE_DIALOG") as DialogFragment?
        viewAndReturn()
        assertEquals(1, activity.imageCount)
        assertNull(prompt())
        viewAndReturn()
        // The prompt must be showing before its positive button can be clicked.
        AppHost.settle { prompt()?.dialog?.isShowing == true }
        prompt()!!.requireView().findViewById<View>(R.id.textPositive).performClick()
        assertTrue(Preferences.getInstance(activity).isAppRated)
        assertEquals(Uri.parse("market://details?id=${activity.packageName}"), shadowOf(activity).nextStartedActivity.data)
    }

    /** Opened from the hybrid main screen it shows the up arrow, and up closes it. */
    @Test fun hybridShowsUpArrowThatCloses() {
        // With "HIBRIDO" the start-up leads to MainActivity. The intent from its button makes the
        // up arrow show, which the start-up's own intent does not.
        val main = Robolectric.buildActivity(MainActivity::class.java, startUp("HIBRIDO")).setup().get()
        main.findViewById<View>(R.id.mainImagesButton).performClick()
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val activity = Robolectric.buildActivity(MainImageActivity::class.java, intent).setup().get()
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    /**
     * Only the English name is set. The Spanish test therefore gets its name from the backend's
     * data as it stands.
     */
    private fun header(): String {
        config["imagesEnglishName"] = "Photos"
        return openImages().findViewById<TextView>(R.id.homeTitle).text.toString()
    }

    /** Runs the start-up with [content] and enters; returns the intent it starts. */
    private fun startUp(content: String): Intent {
        config["content"] = content
        return AppHost.enter()
    }

    private fun openImages(): MainImageActivity {
        // Checks that image-only content sends the start-up straight to MainImageActivity.
        val intent = startUp("IMAGENES")
        assertEquals(MainImageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainImageActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: AppCompatActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.mainRecyclerView)
        // With no real window the list lays out nothing. An exact 1080 by 20000 measure and layout
        // makes it lay out its rows, and the height is large enough for all four, so childCount
        // equals the number of rows.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map(list::getChildAt)
    }
}
