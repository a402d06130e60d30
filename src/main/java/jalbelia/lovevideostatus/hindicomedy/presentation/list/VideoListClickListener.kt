package jalbelia.lovevideostatus.hindicomedy.presentation.list

import jalbelia.lovevideostatus.hindicomedy.model.Video

/**
 * Receives the taps of the video lists: a video row, or the cross-promotion row.
 */
interface VideoListClickListener {
    fun onVideoClicked(video: Video)
    /**
     * Only the first row of VideoListCrossAdapter calls this.
     */
    fun onAppClicked()
}
