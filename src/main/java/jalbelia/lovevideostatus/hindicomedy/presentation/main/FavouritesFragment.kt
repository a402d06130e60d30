package jalbelia.lovevideostatus.hindicomedy.presentation.main

import android.content.Context
import jalbelia.lovevideostatus.hindicomedy.data.SessionData

/**
 * Lists the stored favourites, re-read on every resume so likes changed in the player show.
 */
class FavouritesFragment : VideoListFragment() {

    /**
     * Replaces the whole list each time, so removed likes disappear too.
     */
    override fun fillVideos(context: Context) = replaceVideos(SessionData.getFavourites(context))
}
