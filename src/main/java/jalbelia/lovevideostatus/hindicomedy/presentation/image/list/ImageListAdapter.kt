/*
 * Turns a list of Image into RecyclerView rows and sends each row's tap to the listener. The
 * adapter keeps the caller's own ArrayList, so items the caller adds or removes show only after a
 * notify call. Taps go through setSafeClickListener, which drops a second tap on the same row that
 * comes within a second of the first.
 */
package jalbelia.lovevideostatus.hindicomedy.presentation.image.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import jalbelia.lovevideostatus.hindicomedy.R
import jalbelia.lovevideostatus.hindicomedy.model.Image
import jalbelia.lovevideostatus.hindicomedy.utils.extensions.setSafeClickListener

/**
 * Image list: each item_image row loads its picture from the image URL with Picasso and shows
 * the title.
 */
class ImageListAdapter(
    private val listener: ImageListClickListener,
    private val images: ArrayList<Image>
) : RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {

    /**
     * Both views are looked up once, when the holder is made, so binding does no view search. The
     * non-null types mean a layout without these ids fails here.
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageImageView)
        val titleTextView: TextView = view.findViewById(R.id.imageTitleTextView)
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row itself. The parent is still
     * passed so the row's layout params apply.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ImageViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
    )

    /**
     * Recycled holders come back here, so every call sets the title, the picture and the click
     * again. The new listener replaces the old one, and this also starts a new one-second window.
     */
    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images[position]
        holder.titleTextView.text = image.title
        Picasso.with(holder.itemView.context).load(image.url).into(holder.imageView)
        holder.itemView.setSafeClickListener { listener.onImageClicked(image) }
    }

    override fun getItemCount() = images.size
}
