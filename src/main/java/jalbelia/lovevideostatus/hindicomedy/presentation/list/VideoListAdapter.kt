package jalbelia.lovevideostatus.hindicomedy.presentation.list

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video

/**
 * Plain video list. It keeps the caller's list object, so items the caller adds show after
 * notifyDataSetChanged.
 */
class VideoListAdapter(
    private val listener: VideoListClickListener,
    private val videos: ArrayList<Video>,
    private var favourites: ArrayList<Video>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Re-reads the stored favourites; the caller still has to notify the change.
     */
    fun updateFavourites(context: Context) {
        // Takes a new list object; the list given to the constructor is no longer used.
        favourites = SessionData.getFavourites(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VideoViewHolder.create(parent)

    /**
     * The cast holds because onCreateViewHolder only ever creates VideoViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bind(videos[position], favourites, listener)
    }

    /**
     * Empty list: no rows at all, unlike VideoListCrossAdapter.
     */
    override fun getItemCount() = videos.size
}
