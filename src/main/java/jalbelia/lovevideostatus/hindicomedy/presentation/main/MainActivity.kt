/*
 * Hosts the bottom-navigation screens, shows a banner ad and list interstitials, and prompts for
 * an app rating. The banner tries AdMob first; if that fails and the configuration enables
 * Facebook ads, it falls back to a Facebook banner. Whether a banner loads or fails, the progress
 * bar is hidden and the content is shown. The AdMob interstitial is preloaded in onCreate and
 * reloaded after each close. Each onActivityResult call picks, in order, the rating prompt, the
 * loaded AdMob interstitial, a Facebook interstitial or an AppBrain one, and a Facebook error
 * falls back to AppBrain. Configuration comes from SessionData, read again at each use, and
 * Preferences holds the rated flag and the session count.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory

import kotlinx.android.synthetic.main.activity_main.*

import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Configuration
import jalbelia.lovevideostatus.hindicomedy.model.Image
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.image.list.ImageListClickListener
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListClickListener
import jalbelia.lovevideostatus.hindicomedy.presentation.rate.RateDialog
import jalbelia.lovevideostatus.hindicomedy.utils.CustomAppCompatActivity
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

/**
 * Implements both click-listener interfaces, so list screens hand video taps, image taps and
 * app-promotion taps to this activity.
 */
class MainActivity : CustomAppCompatActivity(), VideoListClickListener,
    ImageListClickListener {

    /**
     * Set in loadView from the nav host fragment; back presses use it to navigate up.
     */
    private var navController: NavController? = null

    /**
     * Counts onActivityResult calls for this activity instance only and is the view count for the
     * rating check there. It starts at 0, so the first call checks with 1.
     */
    var videoCount = 0

    // admob
    var mainAd: InterstitialAd? = null
    /**
     * Kept as a field so onDestroy can destroy the Facebook banner.
     */
    var bannerFacebookAd: AdView? = null

    // appbrain
    var interstitialBuilder: InterstitialBuilder? = null

    // facebook
    var mainFacebookAd: com.facebook.ads.InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // setContentView must run first, because these steps reach layout views through the
        // synthetic accessors.
        loadView()
        loadMainBanner()
        loadMainInterstitial()

        val configuration = SessionData.getConfiguration(this)
        val preferences = Preferences.getInstance(this)
        // At startup the rating check uses the stored session count rather than videoCount.
        if (shouldShowRate(configuration, preferences.sessionCount)) {
            getRateDialog()
        }
    }

    private fun loadView() {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.mainNavigationFragment) as NavHostFragment?
        navController = navHostFragment?.navController
        val navBottomView: BottomNavigationView = findViewById(R.id.mainBottomNavigationView)

        // Throws if the layout has no NavHostFragment with this id, because navController would
        // then be null.
        NavigationUI.setupWithNavController(navBottomView, navController!!)

        // Mixed content also has images: one button opens their screen.
        if (SessionData.getConfiguration(this).content == "HIBRIDO") {
            mainImagesButton.visibility = View.VISIBLE
            mainImagesButton.setSafeClickListener { Navigation.navigateToMainImageView(this) }
        }
    }


    private fun loadMainBanner() {
        // Only an explicit false for showBannerAd skips the banner. A null configuration falls to
        // the else branch and still loads AdMob.
        if (SessionData.getConfiguration(this) != null && SessionData.getConfiguration(this)!!.showBannerAd == false) {
            mainBottomLayout.removeAllViews()
            mainProgressBar.visibility = View.GONE
            mainContentLayout.visibility = View.VISIBLE
        } else {
            // The progress bar stays visible and the content stays hidden until
            // mainBannerAdListener reports a load or a failure.
            val adView = com.google.android.gms.ads.AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adsAdmobBanner)

            val adRequest = AdRequest.Builder().build()
            adView.adListener = mainBannerAdListener
            adView.loadAd(adRequest)
            mainBannerAd.addView(adView)
        }
    }

    /**
     * Reached only from the AdMob banner failure path. It uses the configured Facebook id when
     * that id is non-null and non-empty, otherwise the id from string resources.
     */
    private fun loadMainBannerFacebook() {
        // banner
        val facebookBannerId =
            if (SessionData.getConfiguration(this) != null
                && SessionData.getConfiguration(this)!!.facebookBannerId != null
                && SessionData.getConfiguration(this)!!.facebookBannerId != ""
            ) {
                SessionData.getConfiguration(this)!!.facebookBannerId
            } else {
                getString(R.string.adsFaceboookBanner)
            }

        bannerFacebookAd =
            AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50)
        // On error the banner container is cleared and the content revealed, so a failed fallback
        // never leaves the spinner showing.
        val mainBannerAdListener = object : com.facebook.ads.AdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                mainBottomLayout.removeAllViews()
                mainProgressBar.visibility = View.GONE
                mainContentLayout.visibility = View.VISIBLE
            }

            override fun onAdLoaded(ad: Ad?) {
                mainProgressBar.visibility = View.GONE
                mainContentLayout.visibility = View.VISIBLE
            }

            override fun onAdClicked(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

        }
        // The Facebook view goes into the same container the AdMob failure path just emptied.
        mainBannerAd.addView(bannerFacebookAd)
        bannerFacebookAd!!.loadAd(
            bannerFacebookAd?.buildLoadAdConfig()
                ?.withAdListener(mainBannerAdListener)?.build()
        )
    }

    private fun loadMainInterstitial() {
        // The interstitial is created when the configuration is null or showListAd is true.
        // Otherwise mainAd stays null, which the shouldShow checks treat as not loaded.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this)!!.showListAd != false) {
            mainAd = InterstitialAd(this)
            mainAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)

            val adRequest = AdRequest.Builder().build()
            mainAd!!.adListener = mainInterstitialAdListener
            mainAd!!.loadAd(adRequest)
        }
    }

    private fun loadMainFacebookInterstitial(configuration: Configuration?) {
        val facebookListId =
            if (configuration != null
                && configuration.facebookListId != null
                && configuration.facebookListId != ""
            ) {
                configuration.facebookListId
            } else {
                getString(R.string.adsFaceboookList)
            }

        mainFacebookAd = com.facebook.ads.InterstitialAd(this, facebookListId)
        // Unlike the preloaded AdMob ad, this interstitial is shown as soon as it loads. An error
        // hands over to AppBrain as the last fallback.
        val mainFacebookAdListener = object : com.facebook.ads.InterstitialAdListener {
            override fun onError(ad: Ad?, error: AdError?) {
                loadMainAppBrainInterstitial()
            }

            override fun onAdLoaded(ad: Ad?) {
                mainFacebookAd?.show()
            }

            override fun onInterstitialDisplayed(ad: Ad?) {

            }

            override fun onAdClicked(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onInterstitialDismissed(ad: Ad?) {
            }
        }

        mainFacebookAd!!.loadAd(
            mainFacebookAd?.buildLoadAdConfig()
                ?.withAdListener(mainFacebookAdListener)?.build()
        )
    }

    private fun loadMainAppBrainInterstitial() {
        // Preloads an AppBrain interstitial and shows it on this activity once it loads. A load
        // failure is ignored, so nothing is shown.
        interstitialBuilder = InterstitialBuilder
            .create()
            .setListener(object : InterstitialListener {
                override fun onAdLoaded() {
                    interstitialBuilder?.show(this@MainActivity)
                }

                override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError) {
                }

                override fun onPresented() {
                }

                override fun onDismissed(clickedOrTouchedOutside: Boolean) {
                }

                override fun onClick() {
                }
            })
            .preload(this)
    }

    // listener
    private val mainBannerAdListener = object : AdListener() {
        // Clears the banner container, then tries the Facebook banner only when a configuration
        // exists with showFacebookAds set. Otherwise it just reveals the content.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)

            mainBottomLayout.removeAllViews()
            // Uses the layout's context because inside this object expression this refers to the
            // listener, not the activity.
            if (SessionData.getConfiguration(mainBottomLayout.context) != null
                && SessionData.getConfiguration(mainBottomLayout.context)!!.showFacebookAds
            ) {
                loadMainBannerFacebook()
            } else {
                mainProgressBar.visibility = View.GONE
                mainContentLayout.visibility = View.VISIBLE
            }
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            mainProgressBar.visibility = View.GONE
            mainContentLayout.visibility = View.VISIBLE
        }
    }

    private val mainInterstitialAdListener = object : AdListener() {
        // Nulling mainAd stops any later reload, and every shouldShow check then treats AdMob as
        // unavailable for the rest of the activity's life.
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            mainAd = null
        }

        // Reloads the same interstitial after it closes, so it can be ready for the next
        // onActivityResult.
        override fun onAdClosed() {
            super.onAdClosed()
            if (mainAd != null) {
                val adRequest = AdRequest.Builder().build()
                mainAd!!.loadAd(adRequest)
            }
        }
    }

    // rate dialog
    @SuppressLint("InflateParams")
    private fun getRateDialog() {

        // Tries the Play in-app review flow first and uses the app's own RateDialog only when the
        // review request fails.
        val reviewManager = ReviewManagerFactory.create(this)

        val request = reviewManager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = reviewManager.launchReviewFlow(this, reviewInfo)
                // The app is marked rated once the flow completes, whether or not the user
                // actually left a rating, so shouldShowRate stops prompting.
                flow.addOnCompleteListener {
                    // The flow has finished; mark the app as rated.
                    val preferences = Preferences.getInstance(this)
                    preferences.setAppRated(true)
                }
            } else {
                // After 750 ms the fragment is committed with commitAllowingStateLoss, because by
                // then the activity's state may already have been saved.
                Handler().postDelayed({
                    val rateDialog = RateDialog.newInstance()
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                    fragmentTransaction.add(rateDialog, "RATE_DIALOG")
                    fragmentTransaction.commitAllowingStateLoss()
                }, 750)
            }
        }

    }

    // on video click
    override fun onVideoClicked(video: Video) {
        // The player screen reads the chosen video from SessionData, so it is stored before
        // navigating.
        SessionData.currentVideo = video
        // Since && binds tighter than ||, this is true when either the favourites tab or the
        // history tab is selected.
        val isFromDB = mainBottomNavigationView != null && mainBottomNavigationView.selectedItemId == R.id.favouritesFragment
                || mainBottomNavigationView != null && mainBottomNavigationView.selectedItemId == R.id.historyFragment
        Navigation.navigateToPlayerView(this, isFromDB)
    }

    // on app clicked
    override fun onAppClicked() {
        Navigation.navigateToCrossPromotionView(this)
    }

    // on back pressed
    override fun onBackPressed() {
        // Back on the home tab finishes the activity with a custom transition; on any other tab it
        // navigates up instead.
        if (mainBottomNavigationView != null && mainBottomNavigationView.selectedItemId == R.id.homeFragment) {
            finish()
            overrideTransition()
        } else {
            navController?.navigateUp()
        }
    }

    // show rate dialog
    private fun shouldShowRate(configuration: Configuration?, viewCount: Int): Boolean {
        val preferences = Preferences.getInstance(this)
        // Prompts only when the app is not rated, the activity is not finishing, and the
        // configuration enables the prompt. The count must also be a multiple of appiraterViews:
        // with appiraterViews 3, counts 3, 6 and 9 prompt, while 4 does not.
        return if (!preferences.isAppRated
            && !isFinishing
            && configuration != null
            && configuration.showAppirater
            && viewCount % configuration.appiraterViews == 0
        ) {
            true
        } else {
            false
        }
    }

    // show admob ads
    private fun shouldShowAdmobAd(configuration: Configuration?): Boolean {
        // Requires an already loaded AdMob interstitial, and allows it when the configuration is
        // null or showListAd is true.
        return if (mainAd != null && mainAd!!.isLoaded
            && (configuration == null || configuration.showListAd)
        ) {
            true
        } else {
            false
        }
    }

    // show facebook ads
    private fun shouldShowFacebookAd(configuration: Configuration?): Boolean {
        // Facebook is chosen only when AdMob is not ready and a configuration exists with both
        // showListAd and showFacebookAds set. A null configuration never picks Facebook.
        return if (mainAd != null && mainAd!!.isLoaded) {
            false
        } else if (configuration == null
            || !configuration.showListAd
            || !configuration.showFacebookAds
        ) {
            false
        } else {
            true
        }
    }

    // show appbrain ads
    private fun shouldShowAppbrainAd(configuration: Configuration?): Boolean {
        // AppBrain is chosen when AdMob is not ready unless a configuration explicitly turns list
        // ads off, so a null configuration allows it.
        return if (mainAd != null && mainAd!!.isLoaded) {
            false
        } else if (configuration != null && !configuration.showListAd) {
            false
        } else {
            true
        }
    }

    // on result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Increments before the checks. The rating prompt has priority: with appiraterViews 5, the
        // fifth call shows the prompt and no ad. Because the chain stops at the first match, at
        // most one prompt or ad starts per call.
        videoCount += 1
        val configuration = SessionData.getConfiguration(this)
        if (shouldShowRate(configuration, videoCount)) {
            getRateDialog()
        } else if (shouldShowAdmobAd(configuration)) {
            mainAd!!.show()
        } else if (shouldShowFacebookAd(configuration)) {
            loadMainFacebookInterstitial(configuration)
        } else if (shouldShowAppbrainAd(configuration)) {
            loadMainAppBrainInterstitial()
        }
    }

    // on image clicked
    override fun onImageClicked(image: Image) {
        // Stored in SessionData for the image player screen to read after navigation.
        SessionData.currentImage = image
        Navigation.navigateToPlayerImageView(this)
    }

    override fun onDestroy() {
        // Both Facebook ad objects are destroyed before the activity is torn down. Safe calls skip
        // ads that were never created.
        bannerFacebookAd?.destroy()
        mainFacebookAd?.destroy()
        super.onDestroy()
    }
}
