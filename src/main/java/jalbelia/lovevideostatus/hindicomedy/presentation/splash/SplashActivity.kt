/*
 * Runs the splash screen, which loads remote settings and content, shows a privacy policy dialog,
 * and then offers an enter button that may show an interstitial before opening the main view.
 * Control flows through callbacks: getConfiguration picks videos or images from the settings'
 * content, getVideos leads into getDailyVideo, and both paths end in getPrivacyPolicyDialog and
 * then getEnterButton. Settings, videos, images and the daily video are kept in SessionData, while
 * flags such as policy acceptance and the last daily date live in Preferences. When the button is
 * tapped, onEnterClick tries AdMob first, then Facebook, then AppBrain, and each ad's close or
 * failure callback ends in navigation to the main view.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.splash

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import com.appbrain.InterstitialBuilder
import com.appbrain.InterstitialListener
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.client.ImageClient
import jalbelia.lovevideostatus.hindicomedy.client.RequestClient
import jalbelia.lovevideostatus.hindicomedy.data.Preferences
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Configuration
import jalbelia.lovevideostatus.hindicomedy.model.Image
import jalbelia.lovevideostatus.hindicomedy.model.ImageList
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.privacypolicy.PrivacyPolicyDialog
import jalbelia.lovevideostatus.hindicomedy.utils.CustomAppCompatActivity
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener
import java.util.Calendar

class SplashActivity : CustomAppCompatActivity(), PrivacyPolicyDialog.PrivacyPolicyActions {

    /**
     * Holds the AppBrain builder so its load listener can show the ad once preloading completes.
     */
    var interstitialBuilder: InterstitialBuilder? = null
    /**
     * Set back to null by splashAdListener when loading fails, which getEnterButton and
     * onEnterClick read as "no AdMob ad".
     */
    var splashAd: InterstitialAd? = null
    /**
     * Kept as a field so the Facebook load listener can call show on the same instance it loaded.
     */
    var splashFacebookAd: com.facebook.ads.InterstitialAd? = null // Facebook

    /**
     * Fetches the image list in the background, then stores it and moves on to the privacy policy
     * step; it casts its context to SplashActivity, so it must be created with that activity.
     */
    class GetImagesTask(val context: Context) : AsyncTask<Void, Void, ArrayList<Image>>() {

        override fun doInBackground(vararg params: Void?): ArrayList<Image>? {
            // The URL comes from the stored configuration, so this relies on getConfiguration
            // having saved one earlier.
            val json : String = ImageClient.getHttpResponse(SessionData.getConfiguration(context).imageListUrl, context)
            return parseJSON(json)
        }

        override fun onPostExecute(customImages: ArrayList<Image>?) {
            super.onPostExecute(customImages)
            // A null or empty list both count as failure; the retry action fetches the
            // configuration again, since a first run without one has no image list URL.
            val error = customImages == null || customImages.size == 0
            if (!error) {
                SessionData.setImages(context, customImages!!)
                (context as SplashActivity).getPrivacyPolicyDialog()
            } else {
                Snackbar
                        .make((context as SplashActivity).findViewById(R.id.content), R.string.splashErrorMessage,
                                Snackbar.LENGTH_INDEFINITE)
                        .setDuration(Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.splashErrorAction, {
                            // Retrying restarts the whole chain from the configuration request
                            // instead of only refetching images.
                            context.getConfiguration()
                        })
                        .setActionTextColor(context.resources.getColor(R.color.colorAccent))
                        .show()
            }

        }

        /**
         * Returns null rather than an empty list when there is no response or the data cannot be
         * parsed, and onPostExecute treats both the same.
         */
        private fun parseJSON(msg: String?): ArrayList<Image>? {
            var imageUrls: ArrayList<Image>? = null
            val gson = Gson()
            try {
                var imagesList: ImageList? = null

                // The "No Connection" text is handled like a missing response, so no parsing is
                // attempted.
                if (msg == null || msg == "No Connection") {
                    return imageUrls
                }

                try {
                    val construct = JSONObject(msg)
                    // Only the "photoset" object is mapped to ImageList; a missing key throws
                    // JSONException and leaves imagesList null.
                    val jsonResult = construct.get("photoset")
                    imagesList = gson.fromJson(jsonResult.toString(), ImageList::class.java)
                } catch (e: JSONException) {
                    Log.i("JSON", "Error parsing JSON data from Flickr")
                }

                // When parsing failed, imagesList is null and the result stays null.
                imageUrls = imagesList?.photo

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return imageUrls
        }
    }

    /**
     * Requests the video list for the configured category, stores it, and continues with
     * getDailyVideo; on failure it falls back to videos already in SessionData.
     */
    internal fun getVideos(configuration: Configuration) {
        val requestInterface = RequestClient.getRequestInterface()
        val category: String? = configuration.category.let {
            // A null, empty or "default" category is replaced by the app's own category name from
            // resources, so the request always carries a concrete value.
            if(configuration.category == null || configuration.category!!.isEmpty() || configuration.category.equals("default")) {
                getString(R.string.category_name)
            }
            else {
                configuration.category
            }
        }

        requestInterface.getVideos(category, object : Callback<List<Video>> {
            override fun success(videos: List<Video>?, response: Response) {
                if (videos != null && videos.isNotEmpty()) {
                    SessionData.setVideos(this@SplashActivity, videos)
                    // The same list is stored both as the full video list and as the trending
                    // list.
                    SessionData.setTrendingVideos(this@SplashActivity, videos.toMutableList())
                    getDailyVideo()
                } else {
                    handleError()
                }
            }

            override fun failure(error: RetrofitError) {
                handleError()
            }

            private fun handleError() {
                // A retry snackbar appears only when no videos were stored before; with cached
                // videos the flow continues as if the request had succeeded.
                if (SessionData.getVideos(this@SplashActivity) == null) {
                    val snackbar = Snackbar
                            .make(findViewById(R.id.content), R.string.splashErrorMessage, Snackbar.LENGTH_INDEFINITE)
                            .setDuration(Snackbar.LENGTH_INDEFINITE)
                            .setAction(getString(R.string.splashErrorAction)) {
                                // Retrying reuses the configuration captured by this call rather
                                // than fetching a new one.
                                getVideos(configuration)
                            }
                    snackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
                    snackbar.show()
                } else {
                    getDailyVideo()
                }


            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Launches opened from a notification stop here and skip loading entirely.
        checkOpenFromNotification()
    }

    private fun checkOpenFromNotification() {
        // The flag is cleared before finishing, so only one launch is consumed by it.
        val shouldOpenFromNotification = Preferences.getInstance(this).isAppOpenFromNotification
        if (shouldOpenFromNotification) {
            Preferences.getInstance(this).isAppOpenFromNotification = false
            finish()
        } else {
            // The ad starts loading in parallel with the configuration request, giving it time to
            // be ready before the enter button appears.
            loadSplashInterstitial()
            getConfiguration()
        }
    }

    private fun loadSplashInterstitial() {
        var configuration = SessionData.getConfiguration(this)
        // On a first run there is no stored configuration yet, so the ad is loaded by default;
        // later runs obey the cached showSplashAd.
        if(configuration == null || configuration.showSplashAd){

            splashAd = InterstitialAd(this)
            splashAd!!.adUnitId = getString(R.string.adsAdmobInterstitial)
            val adRequest = AdRequest.Builder().build()
            splashAd!!.adListener = splashAdListener
            splashAd!!.loadAd(adRequest)
        }
    }

    /**
     * Also called from the image retry action, so it may run more than once per activity.
     */
    internal fun getConfiguration() {
        val client = RequestClient.getRequestInterface()
        client.getConfiguration(getString(R.string.backendId), object : Callback<Configuration> {
            override fun success(configuration: Configuration?, response: Response) {
                if(configuration != null)
                    // A null body leaves the previous stored configuration unchanged, but the
                    // branch below then goes to images.
                    SessionData.setConfiguration(this@SplashActivity, configuration)

                //CONTENT = VIDEOS / HIBRIDO load videos, anything else loads images
                if (configuration != null &&
                        (configuration.content.equals("VIDEOS") || configuration.content.equals("HIBRIDO")))
                    getVideos(configuration)
                else
                    getImages()
            }

            // On network failure the last stored configuration decides between videos and images,
            // and with none stored the app loads images.
            override fun failure(error: RetrofitError) {
                val configuration = SessionData.getConfiguration(this@SplashActivity)
                //CONTENT = VIDEOS / HIBRIDO load videos, anything else loads images
                if (configuration != null &&
                        (configuration.content.equals("VIDEOS") || configuration.content.equals("HIBRIDO")))
                    getVideos(configuration)
                else
                    getImages()
            }
        })
    }

    private fun getImages() {
        GetImagesTask(this).execute()
    }

    /**
     * Picks a new daily video when none has been picked yet or when the stored date falls on a
     * different calendar day, then continues to the next loading step.
     */
    internal fun getDailyVideo() {
        val todayDate = System.currentTimeMillis()
        val serverDailyVideoTimestamp = Preferences.getInstance(this).dailyLastDate
        val calToday = Calendar.getInstance()
        calToday.timeInMillis = todayDate
        val calServerDailyTimestamp = Calendar.getInstance()
        calServerDailyTimestamp.timeInMillis = serverDailyVideoTimestamp

        // A zero timestamp means no daily video was ever stored.
        if (serverDailyVideoTimestamp == 0L) {
            // The index is drawn from the size of the stored video list, so this step depends on a
            // non-empty list having been stored by getVideos.
            val number = Random.nextInt(0, SessionData.getVideos(this).size)
            val max = SessionData.getVideos(this).size
            val randomNumber = if (number == max) number - 1 else number
            Preferences.getInstance(this).dailyVideoPosition = randomNumber
            SessionData.setDailyVideo(this, SessionData.getVideos(this)[randomNumber])
        } else if (calToday.get(Calendar.DAY_OF_MONTH) != calServerDailyTimestamp.get(Calendar.DAY_OF_MONTH)
                || calToday.get(Calendar.MONTH) != calServerDailyTimestamp.get(Calendar.MONTH)
                || calToday.get(Calendar.YEAR) != calServerDailyTimestamp.get(Calendar.YEAR)) {
            val number = Random.nextInt(0, SessionData.getVideos(this).size)
            val max = SessionData.getVideos(this).size
            val randomNumber = if (number == max) number - 1 else number
            Preferences.getInstance(this).dailyVideoPosition = randomNumber
            SessionData.setDailyVideo(this, SessionData.getVideos(this)[randomNumber])
        }

        // Written on every run, even when no new video was picked.
        Preferences.getInstance(this).dailyLastDate = todayDate

        val configuration = SessionData.getConfiguration(this)
        // Only "VIDEOS" goes straight to the policy step; "HIBRIDO" also loads images, whose task
        // then opens the policy step.
        if (configuration != null && configuration.content.equals("VIDEOS"))
            getPrivacyPolicyDialog()
        else
            getImages()
    }

    private fun getPrivacyPolicyDialog() {
        val privacyPolicyAccepted = Preferences.getInstance(this).isPrivacyPolicyAccepted
        if (privacyPolicyAccepted) {
            // Users who accepted earlier wait longer (1500 ms) than those who have just accepted
            // (500 ms).
            getEnterButton(1500)
        } else {
            val privacyPolicyDialog = PrivacyPolicyDialog.newInstance()
            this.supportFragmentManager.beginTransaction()
                    .add(privacyPolicyDialog, "PRIVACY_POLICY_DIALOG")
                    .commitAllowingStateLoss()
        }
    }

    override fun onPrivacyPolicyAccepted() {
        Preferences.getInstance(this).isPrivacyPolicyAccepted = true
        getEnterButton(500)
    }

    /**
     * The full delay is kept only while an AdMob ad exists but has not finished loading; otherwise
     * it is halved, so 1500 becomes 750 when the ad is ready or was never requested.
     */
    private fun getEnterButton(delay: Long) {
        var modifiedDelay = delay
        if (splashAd != null) {
            if (splashAd!!.isLoaded)
                modifiedDelay /= 2
        } else {
            modifiedDelay /= 2
        }

        Handler().postDelayed({
            val loader = findViewById<View>(R.id.splashLoader) as ProgressBar
            loader.visibility = View.GONE

            val animation = AnimationUtils.loadAnimation(this, R.anim.default_button_background)
            findViewById<View>(R.id.splashButton).startAnimation(animation)
            findViewById<View>(R.id.splashButton).visibility = View.VISIBLE
            // The button listener is set only after the delay, so the content and policy steps are
            // done before entry is possible.
            findViewById<View>(R.id.splashButton).setSafeClickListener { onEnterClick() }
        }, modifiedDelay)
    }

    /**
     * Bumps the session count and then picks at most one ad network in priority order; each ad
     * path moves on to the main view after it closes.
     */
    internal fun onEnterClick() {
        val configuration = SessionData.getConfiguration(this)

        Preferences.getInstance(this).incrementSessionCount()
        // AdMob is shown only if it has loaded and splash ads are allowed, with no stored
        // configuration counting as allowed.
        if (splashAd != null && splashAd!!.isLoaded && (configuration == null || configuration.showSplashAd)) {
            splashAd!!.show()
        }
        else if ((splashAd == null || !splashAd!!.isLoaded) && (configuration == null || configuration.showSplashAd)
                && configuration != null && configuration.showFacebookAds) {
            showFacebookAd(configuration)
        }
        else if (splashAd != null && splashAd!!.isLoaded) {
            Navigation.navigateToMainView(this@SplashActivity)
        }
        else if (configuration == null || configuration.showSplashAd) {

            showAppbrainAd()
        } else {
            Navigation.navigateToMainView(this@SplashActivity)
        }
    }


    /**
     * Handles AdMob outcomes; a failure only clears splashAd, because navigation happens from the
     * enter button, not from here.
     */
    private val splashAdListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)
            splashAd = null
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // The 200 ms wait before navigating matches the other ad close handlers.
            Handler().postDelayed({
                Navigation.navigateToMainView(this@SplashActivity)
            }, 200)
        }
    }

    /**
     * Builds a Facebook interstitial that is shown as soon as it loads; any load error falls
     * through to AppBrain.
     */
    private fun showFacebookAd(configuration: Configuration){
        // The configured placement id is used when present and non-empty; otherwise the id from
        // resources.
        val facebookSplashId = if (configuration != null && configuration.facebookSplashId != null && configuration.facebookSplashId!!.isNotEmpty())
            configuration.facebookSplashId
        else
            getString(R.string.adsFaceboookSplash)
        splashFacebookAd = com.facebook.ads.InterstitialAd(this, facebookSplashId)
        val loadAdConfig: com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig? = splashFacebookAd?.buildLoadAdConfig()
                ?.withAdListener(object : InterstitialAdListener {
                    override fun onAdLoaded(ad: Ad) {
                        // Show the interstitial as soon as it is loaded
                        splashFacebookAd?.show()
                    }

                    override fun onInterstitialDismissed(ad: Ad?) {
                        // Interstitial dismissed callback
                        Handler().postDelayed({
                            Navigation.navigateToMainView(this@SplashActivity)
                        }, 200L)
                    }

                    override fun onAdClicked(ad: Ad) {
                        // Ad clicked callback
                    }

                    override fun onInterstitialDisplayed(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                    override fun onError(ad: Ad, error: AdError) {
                        showAppbrainAd()
                    }

                })
                ?.build()
        splashFacebookAd?.loadAd(loadAdConfig)
    }

    /**
     * Preloads an AppBrain interstitial and shows it when ready; if it fails to load, the app goes
     * straight to the main view.
     */
    internal fun showAppbrainAd() {
        interstitialBuilder = InterstitialBuilder.create()
                .setListener(object : InterstitialListener {
                    override fun onAdLoaded() {
                        interstitialBuilder?.show(this@SplashActivity)
                    }

                    override fun onAdFailedToLoad(interstitialError: InterstitialListener.InterstitialError) {
                        Navigation.navigateToMainView(this@SplashActivity)
                    }

                    override fun onPresented() {

                    }

                    override fun onClick() {

                    }

                    // The connected flag is ignored; navigation follows every dismissal.
                    override fun onDismissed(connected: Boolean) {
                        Handler().postDelayed({
                            Navigation.navigateToMainView(this@SplashActivity)
                        }, 200)
                    }
                }).preload(this)
    }

    /**
     * Back closes the splash without opening the main view, applying the transition defined by the
     * base activity.
     */
    override fun onBackPressed() {
        finish()
        overrideTransition()
    }
}
