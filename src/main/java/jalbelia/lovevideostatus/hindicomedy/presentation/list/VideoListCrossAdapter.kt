package jalbelia.lovevideostatus.hindicomedy.presentation.list

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

/**
 * Video list led by one cross-promotion row, so video positions are shifted by one. Like
 * VideoListAdapter it keeps the caller's list object.
 */
class VideoListCrossAdapter(
    private val listener: VideoListClickListener,
    private val videos: ArrayList<Video>,
    private var favourites: ArrayList<Video>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Re-reads the stored favourites; the caller still has to notify the change.
     */
    fun updateFavourites(context: Context) {
        favourites = SessionData.getFavourites(context)
    }

    /**
     * Only position 0 is the promotion row, even when the video list is empty.
     */
    override fun getItemViewType(position: Int) = if (position == 0) TYPE_APP else TYPE_VIDEO

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_VIDEO) {
            return VideoViewHolder.create(parent)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cross_promotion, parent, false)
        // The promotion row has nothing to bind, so its tap is set once here.
        view.setSafeClickListener { listener.onAppClicked() }
        // The promotion row has no views to hold, so an anonymous holder is enough.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The promotion holder is skipped: its tap was set at creation and it has nothing else to
        // bind.
        if (holder is VideoViewHolder) {
            // Example: position 1 shows videos[0], position 3 shows videos[2].
            holder.bind(videos[position - 1], favourites, listener)
        }
    }

    /**
     * Empty videos still give one row, the promotion.
     */
    override fun getItemCount() = videos.size + 1

    companion object {
        private const val TYPE_APP = 0
        private const val TYPE_VIDEO = 1
    }
}
