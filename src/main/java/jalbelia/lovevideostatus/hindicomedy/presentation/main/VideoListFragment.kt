package jalbelia.lovevideostatus.hindicomedy.presentation.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.data.SessionData
import jalbelia.lovevideostatus.hindicomedy.model.Video
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListAdapter
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListCrossAdapter
import jalbelia.lovevideostatus.hindicomedy.presentation.list.VideoListDecorator

/**
 * Shared body of the home, favourites and history tabs: the fragment_main list, built like
 * RecentFragment's, with [fillVideos] and a favourites refresh run on every resume.
 */
abstract class VideoListFragment : Fragment() {
    /**
     * The adapter holds this same list, so what fillVideos puts here shows after the rebind.
     */
    protected val fragmentVideos = ArrayList<Video>()
    /**
     * Null until onCreateView; onResume's calls then do nothing.
     */
    private var fragmentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_main, container, false)
        val activity = requireActivity()
        val recyclerView = fragmentView.findViewById<RecyclerView>(R.id.mainRecyclerView)

        // Read once per view creation; a later configuration change shows only in a new view.
        fragmentAdapter = if (SessionData.getConfiguration(activity).isCrossPromoEnabled) {
            // The hosting activity must be MainActivity, or this cast throws.
            VideoListCrossAdapter(activity as MainActivity, fragmentVideos, SessionData.getFavourites(activity))
        } else {
            VideoListAdapter(activity as MainActivity, fragmentVideos, SessionData.getFavourites(activity))
        }

        recyclerView.setHasFixedSize(true)
        // One span: a single vertical column.
        recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.addItemDecoration(VideoListDecorator(activity))
        recyclerView.adapter = fragmentAdapter
        recyclerView.visibility = View.VISIBLE
        return fragmentView
    }

    /**
     * Runs after onCreateView, so the adapter exists by the first resume.
     */
    override fun onResume() {
        super.onResume()
        // Skipped while detached, as the other tabs do.
        val context = context ?: return
        fillVideos(context)
        (fragmentAdapter as? VideoListCrossAdapter)?.updateFavourites(context)
        (fragmentAdapter as? VideoListAdapter)?.updateFavourites(context)
        // One full rebind covers both the list and the favourite changes.
        fragmentAdapter?.notifyDataSetChanged()
    }

    /**
     * Updates fragmentVideos before each rebind.
     */
    protected abstract fun fillVideos(context: Context)

    /**
     * Replaces the list with the given stored videos.
     */
    protected fun replaceVideos(videos: List<Video>) {
        // Cleared in place, not replaced, since the adapter holds this same list object.
        fragmentVideos.clear()
        fragmentVideos.addAll(videos)
    }
}
