/*
 * Shows the session's images in a single-column list under a toolbar whose title comes from the
 * configuration by locale, and shows banner ads, interstitial ads and rating prompts alongside.
 * onCreate builds the list and header, starts the AdMob banner, preloads the AdMob interstitial in
 * mainAd, then may start the review prompt based on the stored session count. Each return through
 * onActivityResult increments imageCount and picks at most one action: the rating prompt, the
 * preloaded AdMob interstitial, a Facebook interstitial or an AppBrain interstitial. A failed
 * AdMob banner falls back to a Facebook banner, and a failed Facebook interstitial falls back to
 * AppBrain. mainAd is shared state: it is reloaded after each close and set to null when loading
 * fails.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.image.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

import kotlinx.android.synthetic.main.activity_main_image.*

import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Configuration
import jalbelia.lovevideostatus.hindicomedy.model.Image
import jalbelia.lovevideostatus.hindicomedy.presentation.image.list.ImageListAdapter
import jalbelia.lovevideostatus.hindicomedy.presentation.image.list.ImageListClickListener
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListDecorator
import jalbelia.lovevideostatus.hindicomedy.presentation.rate.RateDialog
import jalbelia.lovevideostatus.hindicomedy.utils.CustomAppCompatActivity
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation

class MainImageActivity : CustomAppCompatActivity(), ImageListClickListener {
    /**
     * Kept as a field so the listener's onAdLoaded can show the same builder that was preloaded.
     */
    var interstitialBuilder: InterstitialBuilder? = null
    var bannerFacebookAd: AdView? = null
    /**
     * Created only when list ads are allowed, and set to null by mainInterstitialAdListener when
     * loading fails, so the shouldShow checks treat a missing ad the same as an unloaded one.
     */
    var mainAd: InterstitialAd? = null
    var mainFacebookAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Counts returns to this activity through onActivityResult, starting from 0 each time the
     * activity is created, and serves as the view count for the rating check there.
     */
    var imageCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_image)

        loadView()
        loadHeader()
        loadMainBanner()
        loadMainInterstitial()

        val configuration = SessionData.getConfiguration(this)
        val preferences = Preferences.getInstance(this)

        // The stored session count is used here, so with appiraterViews 5 a session count of 10
        // prompts and 11 does not.
        if (shouldShowRate(configuration, preferences.sessionCount)) {
            getRateDialog()
        }
    }

    private fun loadView() {
        val list = SessionData.getImages(this)
        val imageListAdapter = ImageListAdapter(this, list)

        mainRecyclerView.setHasFixedSize(true)

        // A span count of 1 gives a single vertical column.
        mainRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        mainRecyclerView.addItemDecoration(VideoListDecorator(this))
        mainRecyclerView.adapter = imageListAdapter
    }

    private fun loadHeader() {
        setSupportActionBar(findViewById(R.id.mainToolbar))

        supportActionBar?.let {
            it.setDisplayShowTitleEnabled(false)

            val configuration = SessionData.getConfiguration(this)

            // For "IMAGENES" content the up arrow is hidden and homeImage stays visible; otherwise
            // homeImage is removed and the up arrow is shown, which leads to the home case in
            // onOptionsItemSelected.
            if (configuration.content == "IMAGENES") {
                it.setDisplayShowHomeEnabled(false)
                it.setDisplayHomeAsUpEnabled(false)
            } else {
                homeImage.visibility = View.GONE

                it.setDisplayShowHomeEnabled(true)
                it.setDisplayHomeAsUpEnabled(true)
            }

            // API 24 and later read the first entry of the locales list, and older versions read
            // the single locale field. A language containing "es" picks the Spanish name and any
            // other language picks the English name; if the chosen name is null, the title keeps
            // its layout text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (resources.configuration.locales[0].language.contains("es") && configuration.imagesSpanishName != null) {
                    homeTitle.text = configuration.imagesSpanishName
                } else if (!resources.configuration.locales[0].language.contains("es") && configuration.imagesEnglishName != null) {
                    homeTitle.text = configuration.imagesEnglishName
                }
            } else {
                if (resources.configuration.locale.language.contains("es") && configuration.imagesSpanishName != null) {
                    homeTitle.text = configuration.imagesSpanishName
                } else if (!resources.configuration.locale.language.contains("es") && configuration.imagesEnglishName != null) {
                    homeTitle.text = configuration.imagesEnglishName
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After finishing with the custom transition, control still falls through to the
            // superclass, whose result is returned.
            android.R.id.home -> {
                finish()
                overrideTransition()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadMainBanner() {
        // The banner is removed only when a configuration exists and disables banner ads, so a
        // null configuration still loads the AdMob banner.
        if (SessionData.getConfiguration(this) != null && !SessionData.getConfiguration(this).showBannerAd) {
            mainBottomLayout.removeAllViews()
        } else {
            val adView = com.google.android.gms.ads.AdView(this)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adsAdmobBanner)

            val adRequest = AdRequest.Builder().build()

            adView.adListener = mainBannerAdListener
            adView.loadAd(adRequest)

            mainBannerAd.addView(adView)
        }
    }

    private fun loadMainBannerFacebook() {
        val configuration = SessionData.getConfiguration(this)
        // The id from the configuration is used unless it is null or empty, in which case the
        // string resource is used.
        val facebookBannerId = if (configuration?.facebookBannerId != null && configuration.facebookBannerId != "") {
            configuration.facebookBannerId
        } else {
            getString(R.string.adsFaceboookBanner)
        }

        bannerFacebookAd = AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50)

        val adListener = object : com.facebook.ads.AdListener {
            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {

            }

            // A Facebook banner error clears the whole bottom layout, with no further fallback.
            override fun onError(ad: Ad, error: AdError?) {
                mainBottomLayout.removeAllViews()
            }

            override fun onLoggingImpression(ad: Ad) {

            }
        }

        // The view is added to the container before loading, so it can show as soon as the ad
        // arrives.
        mainBannerAd.addView(bannerFacebookAd)

        bannerFacebookAd?.loadAd(bannerFacebookAd?.buildLoadAdConfig()?.withAdListener(adListener)?.build())
    }

    private fun loadMainInterstitial() {
        // The condition is the same one the shouldShow checks use: no configuration, or list ads
        // enabled.
        if (SessionData.getConfiguration(this) == null || SessionData.getConfiguration(this).showListAd) {
            mainAd = InterstitialAd(this)
            mainAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)

            val adRequestInterstitial = AdRequest.Builder().build()

            mainAd!!.adListener = mainInterstitialAdListener
            mainAd!!.loadAd(adRequestInterstitial)
        }
    }

    private fun loadMainFacebookInterstitial(configuration: Configuration?) {
        // The list id falls back to the string resource in the same way as the banner id.
        val facebookListId = if (configuration?.facebookListId != null && configuration.facebookListId != "") {
            configuration.facebookListId
        } else {
            getString(R.string.adsFaceboookList)
        }

        mainFacebookAd = com.facebook.ads.InterstitialAd(this, facebookListId)

        mainFacebookAd?.loadAd(mainFacebookAd?.buildLoadAdConfig()?.withAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {

            }

            override fun onInterstitialDismissed(ad: Ad) {

            }

            override fun onError(ad: Ad, error: AdError) {
                // A Facebook error hands over to an AppBrain interstitial.
                loadMainAppBrainInterstitial()
            }

            // The ad is requested only at the moment an ad is due, so it is shown as soon as it
            // loads.
            override fun onAdLoaded(ad: Ad) {
                mainFacebookAd?.show()
            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })?.build())
    }

    private fun loadMainAppBrainInterstitial() {
        // The AppBrain interstitial is preloaded and then shown from onAdLoaded, and load failures
        // are ignored.
        interstitialBuilder = InterstitialBuilder.create()
                .setListener(object : InterstitialListener {
                    override fun onAdLoaded() {
                        interstitialBuilder?.show(this@MainImageActivity)
                    }

                    override fun onAdFailedToLoad(error: InterstitialListener.InterstitialError?) {

                    }

                    override fun onDismissed(wasClicked: Boolean) {

                    }

                    override fun onPresented() {

                    }

                    override fun onClick() {

                    }
                })
                .preload(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The count is incremented before the checks, so the first return counts as 1.
        imageCount += 1

        val configuration = SessionData.getConfiguration(this)

        // The branches are checked in priority order. For example, with appiraterViews 3, the
        // third and sixth returns show the rating prompt instead of any ad. On other returns, the
        // AdMob ad is shown if it is loaded, then Facebook is tried when enabled, and AppBrain is
        // tried otherwise.
        if (shouldShowRate(configuration, imageCount)) {
            getRateDialog()
        } else if (this.shouldShowAdmobAd(configuration)) {
            // shouldShowAdmobAd is true only when mainAd is non-null and loaded.
            mainAd!!.show()
        } else if (shouldShowFacebookAd(configuration)) {
            loadMainFacebookInterstitial(configuration)
        } else if (shouldShowAppbrainAd(configuration)) {
            loadMainAppBrainInterstitial()
        }
    }

    private fun shouldShowRate(configuration: Configuration?, viewCount: Int): Boolean {
        val preferences = Preferences.getInstance(this)

        // A prompt is due only when the app is not yet rated, the activity is not finishing, a
        // configuration exists with showAppirater enabled, and viewCount is a multiple of
        // appiraterViews.
        return !preferences.isAppRated && !isFinishing && configuration != null && configuration.showAppirater && viewCount % configuration.appiraterViews == 0
    }

    private fun shouldShowAdmobAd(configuration: Configuration?): Boolean {
        return this.mainAd?.isLoaded == true && (configuration == null || configuration.showListAd)
    }

    private fun shouldShowFacebookAd(configuration: Configuration?): Boolean {
        // This differs from shouldShowAppbrainAd only by also requiring showFacebookAds. Because
        // it is checked first, AppBrain is reached only when Facebook ads are off.
        return this.mainAd?.isLoaded != true && (configuration == null || configuration.showListAd) && configuration?.showFacebookAds == true
    }

    private fun shouldShowAppbrainAd(configuration: Configuration?): Boolean {
        return this.mainAd?.isLoaded != true && (configuration == null || configuration.showListAd)
    }

    /* Rate */
    private fun getRateDialog() {
        // The Play in-app review flow is used. Its completion does not reveal whether the user
        // actually rated, so isAppRated is set once the flow ends either way.
        val reviewManager = ReviewManagerFactory.create(this)
        val request = reviewManager.requestReviewFlow()

        request.addOnCompleteListener(object : OnCompleteListener<ReviewInfo> {
            override fun onComplete(request: Task<ReviewInfo>) {
                if (request.isSuccessful) {
                    val reviewInfo = request.getResult()
                    val flow = reviewManager.launchReviewFlow(this@MainImageActivity, reviewInfo)

                    flow.addOnCompleteListener(object : OnCompleteListener<Void> {
                        override fun onComplete(task: Task<Void>) {
                            val preferences = Preferences.getInstance(this@MainImageActivity)
                            preferences.isAppRated = true
                        }
                    })
                } else {
                    // If the review request fails, the app's own RateDialog is added after 750 ms.
                    // Committing while allowing state loss means a late commit after the state is
                    // saved does not throw.
                    Handler().postDelayed({
                        val rateDialog = RateDialog.newInstance()

                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.add(rateDialog, "RATE_DIALOG")
                        transaction.commitAllowingStateLoss()
                    }, 750)
                }
            }
        })
    }

    override fun onImageClicked(image: Image) {
        // The chosen image is passed to the viewer through SessionData.currentImage.
        SessionData.currentImage = image

        Navigation.navigateToPlayerImageView(this)
    }

    override fun onBackPressed() {
        finish()
        overrideTransition()
    }

    /* AdListeners */
    private val mainBannerAdListener = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
        }

        // Both listeners are property initializers, so they exist once the activity is
        // constructed, before onCreate hands them to the ads. On failure, the AdMob banner area is
        // cleared and a Facebook banner is tried only when a configuration exists with
        // showFacebookAds enabled.
        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)

            mainBottomLayout.removeAllViews()

            if (SessionData.getConfiguration(mainBottomLayout.context) != null && SessionData.getConfiguration(mainBottomLayout.context).showFacebookAds) {
                loadMainBannerFacebook()
            }
        }
    }

    private val mainInterstitialAdListener = object : AdListener() {
        // A new request after each close keeps an ad ready for the next return.
        override fun onAdClosed() {
            super.onAdClosed()

            if (mainAd != null) {
                val adRequest = AdRequest.Builder().build()

                mainAd!!.loadAd(adRequest)
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)

            // Once mainAd is null, later returns skip AdMob and fall to Facebook or AppBrain, and
            // onAdClosed no longer reloads it.
            mainAd = null
        }
    }

    override fun onDestroy() {
        // The Facebook ad objects are released before the activity itself is torn down.
        bannerFacebookAd?.destroy()
        mainFacebookAd?.destroy()

        super.onDestroy()
    }
}
