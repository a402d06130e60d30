/*
 * Plays one video, taken from SessionData.currentVideo when the activity is created, in an
 * embedded YouTube player fragment, with its title, counts, share buttons and a like toggle. When
 * a video is present and SessionData says the player can run, onCreate records a view with the
 * server and adds the video to local history before it builds the player. Without the player it
 * shows a message whose button opens another screen through Navigation; without a video it closes
 * at once. The like menu item and the favourites list in SessionData are kept in step through
 * isVideoFavourite. Share and like actions raise the local counts and report them to the server
 * without waiting for the reply.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.player

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.ShareActionProvider
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.client.RequestClient
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListClickListener
import jalbelia.lovevideostatus.hindicomedy.utils.CustomAppCompatActivity
import jalbelia.lovevideostatus.hindicomedy.utils.Navigation
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

class PlayerActivity : CustomAppCompatActivity(), VideoListClickListener {
    /**
     * Set only from a first, non-restored player initialization, so it stays null until the
     * fragment reports success and whenever that fails.
     */
    private var videoPlayer : YouTubePlayer?= null
    private var currentVideo : Video ?= null
    /**
     * Updated by the player's fullscreen listener and read by onBackPressed, so the back key first
     * leaves fullscreen instead of closing the screen.
     */
    private var isPlayerFullScreen = false
    /**
     * Mirrors whether the current video's _id is in the stored favourites; getLikeIcon sets it and
     * updateLikeStatus flips it.
     */
    private var isVideoFavourite = false
    /**
     * Null until onCreateOptionsMenu runs, which happens after onCreate, so icon changes before
     * then are skipped by the safe calls.
     */
    private var videoLike : MenuItem ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        currentVideo = SessionData.currentVideo
        loadHeader()
        loadView()
    }

    private fun loadHeader() {
        val playerToolbar : Toolbar = findViewById(R.id.playerToolbar)
        setSupportActionBar(playerToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadView() {
        // Three cases: a video with a usable player gets the full screen; a video without one gets
        // only the not-available panel; no video closes the activity.
        if (currentVideo != null && SessionData.isPlayerInstalled(this)) {
            addVideoView()
            addVideoHistory()
            loadPlayerView()
            loadShareButtons()
        } else if (currentVideo != null) {
            val playerTitleTextView = findViewById<TextView>(R.id.playerTitleTextView)
            playerTitleTextView.visibility = View.GONE
            val playerStatsLayout = findViewById<LinearLayout>(R.id.playerStatsLayout)
            playerStatsLayout.visibility = View.GONE
            val playerNotAvailableLayout = findViewById<LinearLayout>(R.id.playerNotAvailableLayout)
            playerNotAvailableLayout.visibility = View.VISIBLE
            val playerNotAvailableButton = findViewById<Button>(R.id.playerNotAvailableButton)
            playerNotAvailableButton.setSafeClickListener { Navigation.navigateToYouTubeView(this) }
        } else {
            // Goes through the override below, which finishes the activity because the player
            // cannot be in fullscreen yet.
            onBackPressed()
        }
    }

    private fun loadPlayerView() {
        val playerTransaction = supportFragmentManager.beginTransaction()
        val youTubePlayerFragment = YouTubePlayerSupportFragmentX()
        playerTransaction.add(R.id.playerFrameLayout, youTubePlayerFragment)
        playerTransaction.commit()
        // Initialization is asynchronous; the listener receives the player after the fragment is
        // attached, and a failure leaves videoPlayer null with nothing shown to the user.
        youTubePlayerFragment.initialize(getString(R.string.videoPlayerKey), object : YouTubePlayer.OnInitializedListener{
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, restored: Boolean) {
                // A restored player is left alone, so the video is loaded and the fullscreen
                // listener registered only on a fresh start.
                if (!restored) {
                    videoPlayer = player
                    videoPlayer?.setOnFullscreenListener(object : YouTubePlayer.OnFullscreenListener {
                        override fun onFullscreen(fullScreen: Boolean) {
                            isPlayerFullScreen = fullScreen
                        }
                    })
                    // The video id follows the "?v=" query parameter of the URL
                    videoPlayer?.loadVideo(currentVideo?.url!!.substring(currentVideo?.url!!.indexOf("?v=") + 3))
                }
            }
            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {

            }
        })
        val playerTitleTextView = findViewById<TextView>(R.id.playerTitleTextView)
        playerTitleTextView.text = currentVideo?.title
        // Counts are shown only when the extra is present and false; a missing extra or true hides
        // the whole stats row. For example, opening from a list with isFromFavourites=false shows
        // views, likes and shares, while opening without the extra hides them.
        if (intent.hasExtra("isFromFavourites") && getIntent().getBooleanExtra("isFromFavourites", false).not()) {
            val playerVideoViewsTextView = findViewById<TextView>(R.id.playerVideoViewsTextView)
            playerVideoViewsTextView.text = getString(R.string.mainVideoViews, currentVideo?.numViews)
            val playerVideoLikesTextView = findViewById<TextView>(R.id.playerVideoLikesTextView)
            playerVideoLikesTextView.text = getString(R.string.mainVideoLikes, currentVideo?.numLikes)
            val playerVideoSharesTextView = findViewById<TextView>(R.id.playerVideoSharesTextView)
            playerVideoSharesTextView.text = getString(R.string.mainVideoShares, currentVideo?.numShares)
        } else {
            val playerStatsLayout = findViewById<LinearLayout>(R.id.playerStatsLayout)
            playerStatsLayout.visibility = View.GONE
        }
    }

    private fun loadShareButtons() {
        val facebookButton = findViewById<Button>(R.id.facebookButton)
        // Each button passes its own label, which becomes both the status type (lower-cased) and
        // the app name in the error message, together with the package the status intent is
        // restricted to.
        facebookButton.setSafeClickListener { loadStatus("com.facebook.katana", facebookButton.text.toString()) }
        val whatsappButton = findViewById<Button>(R.id.whatsappButton)
        whatsappButton.setSafeClickListener { loadStatus("com.whatsapp", whatsappButton.text.toString()) }
        val instagramButton = findViewById<Button>(R.id.instagramButton)
        instagramButton.setSafeClickListener { loadStatus("com.instagram.android", instagramButton.text.toString()) }
    }

    /**
     * If the target package is installed, the status intent built by Navigation is pinned to that
     * package so no chooser appears; otherwise an indefinite Snackbar offers to open that app
     * through Navigation.navigateToApp.
     */
    private fun loadStatus(appBundle: String, title: String) {
        val isAppInstalled = isAppInstalled(appBundle, packageManager)
        if (isAppInstalled) {
            val statusIntent = Navigation.navigateToStatus(this, currentVideo, title.toLowerCase())
            statusIntent.setPackage(appBundle)
            startActivity(statusIntent)
        } else {
            // LENGTH_INDEFINITE keeps the message on screen until its action is used or it is
            // dismissed.
            Snackbar.make(findViewById<RelativeLayout>(R.id.layoutFullscreen), getString(R.string.snackbarErrorStatus, title), BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE)
                    .setAction(R.string.snackbarErrorStatusAction, object : View.OnClickListener {
                        override fun onClick(view : View) {
                            Navigation.navigateToApp(this@PlayerActivity, appBundle)
                        }
                    }).setActionTextColor(resources.getColor(R.color.colorAccent)).show()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false; no other failure is caught here.
     */
    private fun isAppInstalled(appBundle: String, pManager: PackageManager): Boolean {
        try {
            pManager.getPackageInfo(appBundle, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    override fun onBackPressed() {
        // One press only leaves fullscreen; a second press finishes the activity with the custom
        // transition.
        if (isPlayerFullScreen) {
            videoPlayer?.setFullscreen(false)
            isPlayerFullScreen = false
        } else {
            finish()
            overrideTransition()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.player, menu)
        val menuItem = menu?.findItem(R.id.share)
        // The cast assumes the share item in R.menu.player declares a ShareActionProvider; any
        // other provider makes it throw.
        val myShareActionProvider = MenuItemCompat.getActionProvider(menuItem) as ShareActionProvider
        myShareActionProvider.setShareIntent(Navigation.navigateToShare(this, currentVideo))
        myShareActionProvider.setOnShareTargetSelectedListener(object : ShareActionProvider.OnShareTargetSelectedListener {
            // Called when the user picks a share target, so the share count rises on the choice,
            // not on a completed share. Returning true tells the provider not to record the choice
            // in its history.
            override fun onShareTargetSelected(shareActionProvider: ShareActionProvider, intent: Intent): Boolean {
                addVideoShare()
                return true
            }
        })
        // The like item is captured here and its icon set from the stored favourites, since the
        // menu does not exist yet when loadView runs.
        videoLike = menu?.findItem(R.id.like)
        getLikeIcon()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            overrideTransition()
        } else if (item.itemId == R.id.like) {
            updateLikeStatus()
        }
        // Home and like are handled first and the item is still passed to the superclass, whose
        // return value is used.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Flips the favourite state. Favourite: the matching entry is removed and the icon becomes
     * ic_like. Not favourite: the video is appended, the like is counted and the icon becomes
     * ic_unlike. For example, favourites [A, B] with current B gives itemIndex 1 and leaves [A].
     */
    private fun updateLikeStatus() {
        if (isVideoFavourite) {
            videoLike?.setIcon(R.drawable.ic_like)
            var arrayList = SessionData.getFavourites(this)
            if (arrayList.isEmpty().not()) {
                var itemIndex = 0
                // The loop keeps the last matching index, so a video stored twice loses only its
                // last copy.
                for (i in 0 until arrayList.size) {
                    if (arrayList[i]._id == currentVideo?._id) {
                        itemIndex = i
                    }
                }
                arrayList.removeAt(itemIndex)
                SessionData.setFavourites(this, arrayList)
            }
            isVideoFavourite = isVideoFavourite.not()
        } else {
            videoLike?.setIcon(R.drawable.ic_unlike)
            var arrayList = SessionData.getFavourites(this)
            arrayList.add(currentVideo)
            SessionData.setFavourites(this, arrayList)
            // Only adding a favourite reports a like; removing one sends nothing and does not
            // lower numLikes.
            addVideoLike()
            isVideoFavourite = isVideoFavourite.not()
        }
    }

    private fun getLikeIcon() {
        var arrayList = SessionData.getFavourites(this)
        if (arrayList.isEmpty().not()) {
            // forEach is inline, so the return below leaves getLikeIcon itself and skips the reset
            // to false after the loop.
            arrayList.forEach {
                if (currentVideo?._id == it._id) {
                    isVideoFavourite = true
                    videoLike?.setIcon(R.drawable.ic_unlike)
                    return
                }
            }
        }
        isVideoFavourite = false
        videoLike?.setIcon(R.drawable.ic_like)
    }

    // These override functions must be present for listener purposes
    override fun onAppClicked() {}

    /**
     * This activity reads its video from SessionData in onCreate, so the new video is stored there
     * before a fresh player screen is started and this one is closed.
     */
    override fun onVideoClicked(video: Video) {
        SessionData.currentVideo = video
        Navigation.navigateToPlayerView(this, false)
        finish()
        overrideTransition()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returning to portrait counts as leaving fullscreen, so the next back press finishes
        // instead of calling setFullscreen(false).
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPlayerFullScreen = false
        }
    }

    private fun addVideoView() {
        if (currentVideo != null) {
            // The view is counted locally before the request, and the empty callbacks never undo
            // it, so the count stays raised whatever the server answers.
            currentVideo!!.numViews = currentVideo!!.numViews + 1
            val mApiInterface = RequestClient.getRequestInterface()
            val mApiCallback = object : Callback<Response> {
                override fun success(t: Response?, response: Response?) {

                }

                override fun failure(error: RetrofitError?) {

                }
            }
            mApiInterface.addVideoView(currentVideo!!._id, mApiCallback)
        }
    }

    /**
     * The video is put at the front only when no stored entry has the same _id; a video already in
     * history keeps its position. A null history from SessionData starts a new list.
     */
    private fun addVideoHistory() {
        var arrayList = SessionData.getHistory(this)
        if (arrayList == null) {
            arrayList = ArrayList()
        }
        var videoAlreadyExists = false
        arrayList.forEach { if (currentVideo != null && it._id == currentVideo?._id) { videoAlreadyExists = true } }
        if (videoAlreadyExists.not()) {
            arrayList.add(0, currentVideo)
        }
        SessionData.setHistory(this, arrayList)
    }

    /**
     * Raises numShares, refreshes the shares text and reports the share, using the same
     * local-first pattern as addVideoView.
     */
    private fun addVideoShare() {
        if (currentVideo != null) {
            currentVideo!!.numShares = currentVideo!!.numShares + 1
            val playerVideoSharesTextView = findViewById<TextView>(R.id.playerVideoSharesTextView)
            playerVideoSharesTextView.text = getString(R.string.mainVideoShares, currentVideo?.numShares)
            val mApiInterface = RequestClient.getRequestInterface()
            val mApiCallback = object : Callback<Response> {
                override fun success(t: Response?, response: Response?) {

                }

                override fun failure(error: RetrofitError?) {

                }
            }
            mApiInterface.addVideoShare(currentVideo!!._id, mApiCallback)
        }
    }

    /**
     * Raises numLikes and updates the likes text before sending the like, with empty callbacks
     * like the other reports.
     */
    private fun addVideoLike() {
        if (currentVideo != null) {
            currentVideo!!.numLikes = currentVideo!!.numLikes + 1
            val playerVideoLikesTextView = findViewById<TextView>(R.id.playerVideoLikesTextView)
            playerVideoLikesTextView.text = getString(R.string.mainVideoLikes, currentVideo!!.numLikes)
            val mApiInterface = RequestClient.getRequestInterface()
            val mApiCallback = object : Callback<Response> {
                override fun success(t: Response?, response: Response?) {

                }

                override fun failure(error: RetrofitError?) {

                }
            }
            mApiInterface.addVideoLike(currentVideo!!._id, mApiCallback)
        }
    }
}
