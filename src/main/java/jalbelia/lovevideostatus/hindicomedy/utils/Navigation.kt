/*
 * Static helpers that build intents for screens, email, the store, the browser and sharing, and
 * either start them on the given context or return them. Most of them catch
 * ActivityNotFoundException and only print it, so a missing handler leaves the caller where it
 * was. The main screen and cross-promotion choices depend on the configuration held in
 * SessionData.
 */
package jalbelia.lovevideostatus.hindicomedy.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.image.main.MainImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.image.player.PlayerImageActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.main.MainActivity
import jalbelia.lovevideostatus.hindicomedy.presentation.player.PlayerActivity

class Navigation {

    companion object {

        fun navigateToMainView(activity: Activity) {
            // The image screen is chosen only when the configured content equals "IMAGENES"
            // exactly; any other value opens MainActivity. The caller is finished either way, so
            // it leaves the back stack.
            if (SessionData.getConfiguration(activity).content == "IMAGENES") {
                activity.startActivity(Intent(activity, MainImageActivity::class.java))
            } else {
                activity.startActivity(Intent(activity, MainActivity::class.java))
            }
            activity.finish()
        }

        fun navigateToMainImageView(activity: Activity) {
            // This call, the player and the image player all use request code 202, so
            // onActivityResult cannot tell them apart by code alone.
            activity.startActivityForResult(Intent(activity, MainImageActivity::class.java), 202)
        }

        fun navigateToPlayerView(activity: Activity, isFromFavourites: Boolean) {
            val intent = Intent(activity, PlayerActivity::class.java)
            // PlayerActivity reads this boolean extra under the key "isFromFavourites", so the key
            // must match on both sides.
            intent.putExtra("isFromFavourites", isFromFavourites)
            activity.startActivityForResult(intent, 202)
        }

        fun navigateToPlayerImageView(activity: Activity) {
            activity.startActivityForResult(Intent(activity, PlayerImageActivity::class.java), 202)
        }

        fun navigateToFeedback(activity: Activity) {
            try {
                val intent = Intent(Intent.ACTION_SENDTO)
                // The SENDTO address is two string resources joined together, the feedback address
                // followed by the app's English name. The chooser lets the user pick an email app.
                intent.data = (Uri.parse(activity.getString(R.string.feedbackEmail)
                        + activity.getString(R.string.launcherEnglishName)))
                activity.startActivity(Intent.createChooser(intent, "Send Email"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        fun navigateToAddVideos(activity: Activity) {
            try {
                val intent = Intent(Intent.ACTION_SENDTO)
                // The URI is built from three resources in order: intro, app name, end.
                intent.data = (Uri.parse(activity.getString(R.string.addVideoEmailIntro) + activity.getString(R.string.launcherEnglishName) + activity.getString(R.string.addVideoEmailEnd)))
                activity.startActivity(Intent.createChooser(intent, "Send Email"))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        fun navigateToCrossPromotionView(activity: Activity) {
            // The configuration is fetched again on each check and again for the URL. A missing
            // configuration or link makes the call do nothing.
            if (SessionData.getConfiguration(activity) != null
                    && SessionData.getConfiguration(activity).promotedAppLink != null) {
                try {
                    // The link is opened as configured; a percent-encoded character stays as it is.
                    val url = SessionData.getConfiguration(activity).promotedAppLink!!
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

            }
        }

        fun navigateToYouTubeView(activity: Activity) {
            try {
                // This opens the YouTube app's store page and catches every exception, not just a
                // missing handler.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.youtube")))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Returns the share intent without starting it, so the caller decides how to launch it.
         * The elvis branch runs only for a null video, because the let block always yields the
         * builder, whether from the try or from the catch.
         */
        fun navigateToShare(context: Context, video: Video?): Intent {
            val builder = StringBuilder("")
            video?.let {
                try {
                    builder.append(it.title)
                            .append(" - ")
                            .append(it.url)
                            .append("\n")
                            .append("\n")
                            .append(context.getString(R.string.playerShareText, context.packageName))
                } catch (e: NullPointerException) {
                    builder.append(context.getString(R.string.playerShareTextAlternative, context.packageName))
                }

            } ?: kotlin.run {
                builder.append(context.getString(R.string.playerShareTextAlternative, context.packageName))
            }

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString())
            intent.type = "text/plain"
            return intent
        }

        fun navigateToRateView(context: Context) {
            try {
                // The rate URL resource holds a format slot that is filled with this app's package
                // name.
                val rateUrl = String.format(context.getString(R.string.rateUrlMarket), context.packageName)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(rateUrl))
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from any other context requires this flag.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }

        fun navigateToPrivacyPolicyView(activity: Activity) {
            try {
                val intent = Intent(android.content.Intent.ACTION_VIEW)
                // The URL comes from a string resource and opens in whatever app handles the link.
                intent.data = (Uri.parse(activity.getString(R.string.privacyPolicyUrl)))
                activity.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }

        /**
         * The button argument is not read. A null video, or a null-pointer failure while building,
         * falls back to the alternative text.
         */
        fun navigateToStatus(activity: Activity, video: Video?, button: String): Intent {
            val builder = StringBuilder("")
            try {
                builder.append(video!!.title)
                        .append(" - ")
                        .append(video.url)
                        .append("\n")
                        .append("\n")
                        .append(activity.getString(R.string.playerShareText, activity.packageName))
            } catch (e: NullPointerException) {
                builder.append(activity.getString(R.string.playerShareTextAlternative, activity.packageName))
            }

            // Like navigateToShare, this only builds and returns a plain-text send intent. Nothing
            // is started here.
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, builder.toString())
            intent.type = "text/plain"
            return intent
        }

        fun navigateToApp(activity: Activity, appBundle: String) {
            try {
                // The package id is appended to the store URI as given. Any exception while
                // starting is caught and printed.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appBundle))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


}
