package jalbelia.lovevideostatus.hindicomedy.presentation.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

/**
 * One item_video row, shared by both video adapters: the title, plus the favourite mark when the
 * video's _id is among the favourites.
 */
class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleTextView: TextView = view.findViewById(R.id.videoTitleTextView)
    private val favouriteImageView: ImageView = view.findViewById(R.id.videoFavouriteImageView)

    /**
     * Favourites may hold null entries; they never match.
     */
    fun bind(video: Video, favourites: List<Video?>, listener: VideoListClickListener) {
        titleTextView.text = video.title
        // Matched by id, since favourites are parsed afresh from storage and are never the same
        // objects as the listed videos.
        val isFavourite = video._id != null && favourites.any { it?._id == video._id }
        // GONE instead of INVISIBLE, so rows without the mark take no space for it.
        favouriteImageView.visibility = if (isFavourite) View.VISIBLE else View.GONE
        // Replaced on every bind, so a recycled row opens the video it now shows.
        itemView.setSafeClickListener { listener.onVideoClicked(video) }
    }

    companion object {
        fun create(parent: ViewGroup) = VideoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        )
    }
}
