package jalbelia.lovevideostatus.hindicomedy.model

/**
 * The "photoset" object of a Flickr photo-set response.
 */
class ImageList(var photo: ArrayList<Image>? = null)
