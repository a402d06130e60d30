/*
 * Runs MainActivity on Robolectric against the backend replacement. Before each test,
 * AppHost.start gives a fresh backend and clears the static state. Each test writes its
 * configuration into the backend's app entry, then runs the splash start-up through AppHost.enter,
 * and builds MainActivity from the intent that start-up returns. This order matters: the start-up
 * fetches the configuration, so any value written after enter is not seen. Tabs are changed
 * through the bottom navigation, and each check reads mainRecyclerView after the looper has idled.
 */
package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.presentation.image.main.MainImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.main.MainActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.player.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * This reads the controller on every use, so it is valid only after startMain.
     */
    private val main get() = controller.get()

    @Before
    fun startBackend() {
        // A new backend on a free port before every test. AppHost.start also clears the static
        // fields, so no state carries over from the previous test.
        backend = AppHost.start()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the start-up with the given configuration, enters, and opens the screen it leads to. */
    private fun startMain(vararg configuration: Pair<String, Any>) {
        backend.app(AppHost.APP_ID).putAll(configuration)
        // setup() runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java, AppHost.enter()).setup()
        // Waits until the content layout is shown, which means the loading has finished.
        AppHost.settle { main.findViewById<View>(R.id.mainContentLayout).isShown }
    }

    private val tabs get() = main.findViewById<BottomNavigationView>(R.id.mainBottomNavigationView)

    /**
     * Selecting a tab swaps the fragment. Idling two seconds lets that transaction and the list
     * layout finish. Every tab inflates fragment_main, so the same id finds the list of the tab
     * just selected.
     */
    private fun list(tab: Int): RecyclerView {
        tabs.selectedItemId = tab
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return main.findViewById(R.id.mainRecyclerView)
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * the test there.
     */
    private fun RecyclerView.tap(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /** The five tabs list their videos once the banner gives way; favourites and history are read again on resume. */
    @Test
    fun tabsListTheirVideos() {
        // With cross-promotion off, VideoListAdapter is used and each count is videos only. With
        // it on, every count would be one higher.
        startMain("isCrossPromoEnabled" to false)
        assertEquals(View.GONE, main.findViewById<View>(R.id.mainProgressBar).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.mainImagesButton).visibility)
        val home = list(R.id.homeFragment).adapter!!
        assertEquals(9, home.itemCount)
        assertEquals(2, list(R.id.trendingFragment).adapter!!.itemCount)
        assertEquals(4, list(R.id.recentFragment).adapter!!.itemCount)
        // A fresh process has no stored history or favourites.
        assertEquals(0, list(R.id.historyFragment).adapter!!.itemCount)
        assertEquals(0, list(R.id.favouritesFragment).adapter!!.itemCount)

        // The player stores a like; back on this screen the favourites tab shows it.
        SessionData.setFavourites(main, ArrayList(SessionData.getVideos(main).take(1)))
        // The resume runs VideoListFragment.onResume, which reads the favourites again. The list
        // found is the favourites tab's, since that tab was selected last.
        controller.pause().resume()
        assertEquals(1, main.findViewById<RecyclerView>(R.id.mainRecyclerView).adapter!!.itemCount)
    }

    /** The promotion row opens the promoted app; a video row opens the player, with stats from lists and without from favourites. */
    @Test
    fun rowsOpenWhatTheyShow() {
        // This relies on the default configuration having cross-promotion on. Row 0 is then the
        // promotion row, and row 1 is the first video, which HomeFragment puts first as the day's
        // video.
        startMain()
        val home = list(R.id.homeFragment)
        home.tap(0)
        assertEquals(backend.app(AppHost.APP_ID)["promotedAppLink"], shadowOf(main).nextStartedActivity.dataString)
        // The one-second tap window belongs to each view, so tapping row 1 right after row 0 still
        // goes through.
        home.tap(1)
        val player = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertFalse(player.getBooleanExtra("isFromFavourites", true))
        assertEquals(SessionData.getDailyVideo(main)._id, SessionData.currentVideo._id)

        // The favourites tab uses the cross adapter too, so its stored video sits at position 1
        // behind the promotion row.
        SessionData.setFavourites(main, arrayListOf(SessionData.currentVideo))
        list(R.id.favouritesFragment).tap(1)
        assertTrue(shadowOf(main).nextStartedActivityForResult.intent.getBooleanExtra("isFromFavourites", false))
    }

    /** With appiraterViews 2 the second return shows the app's rate dialog (no in-app review here); rating records it and opens the store. */
    @Test
    fun secondReturnShowsTheRatePrompt() {
        startMain("appiraterViews" to 2L)
        // The first return must not show the prompt.
        shadowOf(main).callOnActivityResult(202, Activity.RESULT_OK, null)
        // This is a fixed idle, not settle(), because there is no state to wait for when the
        // dialog must stay away.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(25) }
        assertTrue(main.supportFragmentManager.findFragmentByTag("RATE_DIALOG") == null)
        shadowOf(main).callOnActivityResult(202, Activity.RESULT_OK, null)
        // Waits until the dialog's view exists, so its button can be clicked.
        AppHost.settle { (main.supportFragmentManager.findFragmentByTag("RATE_DIALOG") as DialogFragment?)?.view != null }
        val rate = main.supportFragmentManager.findFragmentByTag("RATE_DIALOG") as DialogFragment
        rate.requireView().findViewById<View>(R.id.textPositive).performClick()
        assertTrue(Preferences.getInstance(main).isAppRated)
        assertEquals("market://details?id=${main.packageName}", shadowOf(main).nextStartedActivity.dataString)
    }

    /** Back on another tab goes home; back on home closes the screen. */
    @Test
    fun backGoesHomeThenCloses() {
        startMain()
        list(R.id.trendingFragment)
        // Back on another tab selects home, and the idle runs that switch. The screen stays open.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.homeFragment, tabs.selectedItemId)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    /** Mixed content offers one button that opens the image screen. */
    @Test
    fun hybridContentOpensTheImageScreen() {
        // Only the content value changes; every other value keeps its data.json setting.
        startMain("content" to "HIBRIDO")
        val images = main.findViewById<View>(R.id.mainImagesButton)
        assertTrue(images.isShown)
        images.performClick()
        assertEquals(MainImageActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }
}
