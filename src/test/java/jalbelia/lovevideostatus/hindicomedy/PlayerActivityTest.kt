package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import backend.Backend
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX
import jalbelia.lovevideostatus.hindicomedy.AppHost.settle
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.player.PlayerActivity
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var backend: Backend
    private val app get() = AppHost.application

    @Before fun setUp() { backend = AppHost.start() }
    @After fun tearDown() = backend.stop()

    private fun count(field: String) = backend.video("v1")!![field] as Long

    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(
        PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })

    /** Chooses v1 as MainActivity.onVideoClicked does and starts the player with Navigation's intent. */
    private fun play(youTube: Boolean = true): PlayerActivity {
        if (youTube) install("com.google.android.youtube")
        val v = backend.video("v1")!!
        SessionData.currentVideo = Video("v1", v["title"] as String, v["url"] as String,
            count("numViews").toInt(), count("numLikes").toInt(), count("numShares").toInt())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigation.navigateToPlayerView(host, false)
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        settle { activity.findViewById<Toolbar>(R.id.playerToolbar).menu.findItem(R.id.like) != null }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.item(id: Int) = findViewById<Toolbar>(R.id.playerToolbar).menu.findItem(id)
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    private fun Activity.viewWithText(t: String) = views(window.decorView).firstOrNull { it is TextView && it.text.toString() == t }

    /** Plays the id after ?v=, counts one view on backend and screen, and records history once, newest first. */
    @Test fun playsCountsViewAndRecordsHistoryOnce() {
        SessionData.setHistory(app, arrayListOf(Video("v2")))
        val views = count("numViews")
        val activity = play()
        val player = { activity.supportFragmentManager.fragments.filterIsInstance<YouTubePlayerSupportFragmentX>().singleOrNull() }
        settle { player()?.loadedVideoId != null }
        assertEquals("stubClip001", player()!!.loadedVideoId)
        settle { count("numViews") == views + 1 }
        assertEquals("${views + 1} views", activity.text(R.id.playerVideoViewsTextView))
        assertEquals(listOf("v1", "v2"), SessionData.getHistory(app).map { it._id })
        play()
        assertEquals(listOf("v1", "v2"), SessionData.getHistory(app).map { it._id })
    }

    /** Like sets the unlike icon, adds the favourite and counts a like; unlike removes it and sends nothing. */
    @Test fun likeAndUnlike() {
        val likes = count("numLikes")
        val activity = play()
        activity.onOptionsItemSelected(activity.item(R.id.like))
        assertEquals(R.drawable.ic_unlike, shadowOf(activity.item(R.id.like).icon).createdFromResId)
        assertEquals(listOf("v1"), SessionData.getFavourites(app).map { it._id })
        settle { count("numLikes") == likes + 1 }
        activity.onOptionsItemSelected(activity.item(R.id.like))
        assertEquals(R.drawable.ic_like, shadowOf(activity.item(R.id.like).icon).createdFromResId)
        assertTrue(SessionData.getFavourites(app).isEmpty())
        Thread.sleep(500)
        assertEquals(likes + 1, count("numLikes"))
    }

    /** The share intent carries title, URL and store text; choosing a target counts a share on screen and backend. */
    @Test fun shareFromMenu() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "Share" } })
        val shares = count("numShares")
        val activity = play()
        assertTrue(MenuItemCompat.getActionProvider(activity.item(R.id.share)) is ShareActionProvider)
        val model = Class.forName("androidx.appcompat.widget.ActivityChooserModel").methods.first { it.name == "get" }
            .apply { isAccessible = true }.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        fun call(name: String, vararg args: Any) = model.javaClass.methods.first { it.name == name }.apply { isAccessible = true }.invoke(model, *args)
        val intent = call("getIntent") as Intent
        val video = SessionData.currentVideo
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("${video.title} - ${video.url}\n\n" + app.getString(R.string.playerShareText, app.packageName),
            intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("com.whatsapp", (call("chooseActivity", 0) as Intent).component!!.packageName)
        assertEquals("${shares + 1} shares", activity.text(R.id.playerVideoSharesTextView))
        settle { count("numShares") == shares + 1 }
    }

    /** WhatsApp missing: a snackbar names it and its action opens the store; installed: it gets the video's text. */
    @Test fun whatsappButton() {
        val activity = play()
        activity.findViewById<View>(R.id.whatsappButton).performClick()
        settle { activity.viewWithText("WhatsApp is not installed") != null }
        activity.viewWithText("Install")!!.performClick()
        assertEquals("market://details?id=com.whatsapp", shadowOf(activity).nextStartedActivity.dataString)
        install("com.whatsapp")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(R.id.whatsappButton).performClick()
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.whatsapp", sent.action to sent.`package`)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("${SessionData.currentVideo.title} - ${SessionData.currentVideo.url}"))
    }

    /** Without YouTube the fallback layout shows and its button opens YouTube's store page. */
    @Test fun withoutYouTube() {
        val activity = play(youTube = false)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.playerNotAvailableLayout).visibility)
        activity.findViewById<View>(R.id.playerNotAvailableButton).performClick()
        assertEquals("market://details?id=com.google.android.youtube", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** Back in fullscreen only leaves fullscreen; a second back finishes. */
    @Test fun backLeavesFullscreenFirst() {
        val activity = play()
        val field = PlayerActivity::class.java.getDeclaredField("videoPlayer").apply { isAccessible = true }
        settle { field.get(activity) != null }
        (field.get(activity) as YouTubePlayer).setFullscreen(true)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
