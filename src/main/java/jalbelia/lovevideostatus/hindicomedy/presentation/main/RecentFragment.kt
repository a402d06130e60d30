/*
 * Shows a single-column RecyclerView of videos drawn from session data. onCreateView hands one
 * empty list to an adapter chosen by the cross-promo setting. Each onResume then fills that list
 * in place if it is still empty, refreshes the adapter's favourites and notifies it.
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

class RecentFragment:Fragment()
{
    /**
     * Held by reference inside the adapter, so filling it here changes what the adapter shows;
     * null means view setup failed before assignment.
     */
    private var fragmentVideos: ArrayList<Video>? = null
    /**
     * Either VideoListCrossAdapter or VideoListAdapter, or null if setup failed, which the safe
     * call in updateFragmentVideos tolerates.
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
            // One span, so items stack in a single vertical column.
            recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.addItemDecoration(VideoListDecorator(activity))
            recyclerView.adapter = fragmentAdapter
            recyclerView.visibility = View.VISIBLE
        } catch (exception: NullPointerException) {
            // The failure is only logged and the inflated view is still returned.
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
            if (fragmentVideos!!.isEmpty() && SessionData.getVideos(activity) != null &&
                SessionData.getVideos(activity).isEmpty().not())
            {
                // Fill once with the first half of all videos, in random order
                val videos = SessionData.getVideos(activity)
                // Integer division: 10 videos add the first 5, but a single video adds none,
                // leaving the list empty so the next resume tries again.
                fragmentVideos?.addAll(videos.subList(0, videos.size /2))
                // Runs only inside the fill, so resumes with a non-empty list keep the existing
                // order.
                fragmentVideos?.shuffle()
            }
        }

        // Checking context first stops requireContext from throwing while the fragment is
        // detached.
        if(fragmentAdapter is VideoListCrossAdapter && context != null)
        {
            (fragmentAdapter as VideoListCrossAdapter).updateFavourites(requireContext())
        }

        if(fragmentAdapter is VideoListAdapter && context != null)
        {
            (fragmentAdapter as VideoListAdapter).updateFavourites(requireContext())
        }

        // Required because the list was modified behind the adapter's back.
        fragmentAdapter?.notifyDataSetChanged()
    }
}
