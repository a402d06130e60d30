package jalbelia.lovevideostatus.hindicomedy.presentation.image.list

import jalbelia.lovevideostatus.hindicomedy.model.Image

/**
 * Receives the taps of the image list.
 */
interface ImageListClickListener {
    /**
     * Gets the image of the tapped row; repeat taps within a second never reach it.
     */
    fun onImageClicked(image: Image)
}
