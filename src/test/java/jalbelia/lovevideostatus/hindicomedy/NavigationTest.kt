package jalbelia.lovevideostatus.hindicomedy

import android.app.Activity
import android.content.Intent
import android.net.MailTo
import backend.Backend
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Configuration
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private lateinit var backend: Backend
    private lateinit var activity: Activity

    @Before fun setUp() {
        backend = AppHost.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After fun tearDown() = backend.stop()

    private fun started() = shadowOf(activity).nextStartedActivity

    /** Feedback and add-videos open a chooser over a mailto: with one well-formed address and a subject naming the app. */
    @Test fun mailLinks() {
        for (go in listOf(Navigation::navigateToFeedback, Navigation::navigateToAddVideos)) {
            go(activity)
            val chooser = started()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            val parsed = MailTo.parse(mail.dataString)
            assertTrue(mail.dataString, "${parsed.to}".matches(Regex("[^@\\s,?]+@[^@\\s,?]+\\.[a-z]+")))
            assertTrue(parsed.subject, " ${parsed.subject}".endsWith(" " + activity.getString(R.string.launcherEnglishName)))
        }
    }

    /** Rate, privacy policy, another app and the configured cross promotion (percent-encoded too) open their pages; no promoted link starts nothing. */
    @Test fun viewLinks() {
        Navigation.navigateToRateView(activity)
        assertEquals("market://details?id=${activity.packageName}", started().dataString)
        Navigation.navigateToPrivacyPolicyView(activity)
        assertEquals(activity.getString(R.string.privacyPolicyUrl), started().dataString)
        Navigation.navigateToApp(activity, "com.example.other")
        assertEquals("market://details?id=com.example.other", started().dataString)
        val link = backend.app(AppHost.APP_ID)["promotedAppLink"] as String
        SessionData.setConfiguration(activity, Configuration(promotedAppLink = link))
        Navigation.navigateToCrossPromotionView(activity)
        assertEquals(Intent.ACTION_VIEW to link, started().let { it.action to it.dataString })
        val encoded = "https://example.com/apps?name=Hindi%20Comedy"
        SessionData.setConfiguration(activity, Configuration(promotedAppLink = encoded))
        Navigation.navigateToCrossPromotionView(activity)
        assertEquals(encoded, started().dataString)
        SessionData.setConfiguration(activity, Configuration())
        Navigation.navigateToCrossPromotionView(activity)
        assertNull(started())
    }

    /** Sharing without a video gives the alternative text. */
    @Test fun shareWithoutVideo() {
        val share = Navigation.navigateToShare(activity, null)
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        assertEquals(activity.getString(R.string.playerShareTextAlternative, activity.packageName), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
