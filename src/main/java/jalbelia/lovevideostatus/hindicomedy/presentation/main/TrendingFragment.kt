/*
 * Shows a single-column RecyclerView of trending videos from session data. onCreateView builds an
 * empty list and passes that same instance to an adapter picked by the cross-promo setting. Each
 * onResume fills the list in place if still empty, in source order, then updates the adapter's
 * favourites and redraws it.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.main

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

class TrendingFragment:Fragment()
{
    /**
     * The adapter reads this same list, so later additions appear after a notify; it stays null if
     * setup failed before assignment.
     */
    private var fragmentVideos: ArrayList<Video>? = null
    /**
     * Either adapter type, or null after a failed setup.
     */
    private var fragmentAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val fragmentView:View? = inflater.inflate(R.layout.fragment_main, container, false)
        try {
            val recyclerView = fragmentView!!.findViewById(R.id.mainRecyclerView) as RecyclerView

            fragmentVideos = ArrayList()
            // A null configuration falls through to the plain adapter.
            if(SessionData.getConfiguration(activity) != null && SessionData.getConfiguration(activity).isCrossPromoEnabled)
            {
                fragmentAdapter = VideoListCrossAdapter(activity as MainActivity, fragmentVideos!!,
                    SessionData.getFavourites(activity))
            }
            else {
                fragmentAdapter = VideoListAdapter(activity as MainActivity, fragmentVideos!!,
                    SessionData.getFavourites(activity))
            }

            recyclerView.setHasFixedSize(true)
            // A span count of 1 gives one vertical column.
            recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.addItemDecoration(VideoListDecorator(activity))
            recyclerView.adapter = fragmentAdapter
            recyclerView.visibility = View.VISIBLE
        } catch (exception: NullPointerException) {
            // Only logged; the view is returned with whatever setup completed.
            exception.printStackTrace()
        }

        return fragmentView
    }

    override fun onResume() {
        super.onResume()

        updateFragmentVideos()
    }

    private fun updateFragmentVideos()
    {
        if(fragmentVideos != null)
        {
            if (fragmentVideos!!.isEmpty() && SessionData.getTrendingVideos(activity) != null &&
                SessionData.getTrendingVideos(activity).isEmpty().not())
            {
                // Fill once with the first quarter of the trending videos
                val videos = SessionData.getTrendingVideos(activity)
                // Integer division: 10 trending videos add the first 2, and fewer than 4 add none,
                // so the list stays empty and is retried on the next resume.
                fragmentVideos?.addAll(videos.subList(0, videos.size /4))
            }
        }

        // The context check keeps requireContext from throwing when detached.
        if(fragmentAdapter is VideoListCrossAdapter && context != null)
        {
            (fragmentAdapter as VideoListCrossAdapter).updateFavourites(requireContext())
        }

        if(fragmentAdapter is VideoListAdapter && context != null)
        {
            (fragmentAdapter as VideoListAdapter).updateFavourites(requireContext())
        }

        // Redraws after the in-place fill and favourites update.
        fragmentAdapter?.notifyDataSetChanged()
    }
}
