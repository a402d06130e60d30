package jalbelia.lovevideostatus.hindicomedy.presentation.main

import android.content.Context
import jalbelia.lovevideostatus.hindicomedy.data.SessionData

/**
 * Lists the stored history, re-read on every resume so videos just played show.
 */
class HistoryFragment : VideoListFragment() {

    /**
     * Replaces the whole list each time, so the latest history shows.
     */
    override fun fillVideos(context: Context) = replaceVideos(SessionData.getHistory(context))
}
