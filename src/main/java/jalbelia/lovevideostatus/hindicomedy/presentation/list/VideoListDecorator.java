package jalbelia.lovevideostatus.hindicomedy.presentation.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jalbelia.lovevideostatus.hindicomedy.R;

/**
 * Adds margins around the items in the RecyclerView.
 */
public class VideoListDecorator extends RecyclerView.ItemDecoration {

    /**
     * The margins to add around the items.
     */
    private int fragmentMargin;

    /**
     * Creates a new VideoListDecorator
     *
     * @param context the context.
     */
    public VideoListDecorator(Context context) {
        // The dimension is read once, when the decorator is constructed, and converted to whole
        // pixels. getDimensionPixelSize rounds, and a non-zero size becomes at least one pixel.
        // Each item gets this margin on all four sides, so adjacent items end up two margins
        // apart.
        this.fragmentMargin = context.getResources().
                getDimensionPixelSize(R.dimen.mainMargin);
    }

    /**
     * Apply the margins to all of the item views.
     *
     * @param outRect the rectangle with the margins.
     * @param view the current item view.
     * @param parent the recycler view.
     * @param state the current recycler state.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Apply the fragmentMargin all around the item.
        outRect.set(fragmentMargin, fragmentMargin, fragmentMargin, fragmentMargin);
    }
}
