package jalbelia.lovevideostatus.hindicomedy.presentation.main

import android.content.Context
import jalbelia.lovevideostatus.hindicomedy.data.SessionData

/**
 * Lists the day's video first, then all session videos, filled on the first resume that finds
 * something to show.
 */
class HomeFragment : VideoListFragment() {

    override fun fillVideos(context: Context) {
        // Fills only while empty, so later resumes keep the list as it is.
        if (fragmentVideos.isEmpty()) {
            // Added first, so the day's video is position 0 (1 behind the promotion row).
            SessionData.getDailyVideo(context)?.let { fragmentVideos.add(it) }
            // If both reads give nothing, the list stays empty and the next resume tries again.
            SessionData.getVideos(context)?.let { fragmentVideos.addAll(it) }
        }
    }
}
