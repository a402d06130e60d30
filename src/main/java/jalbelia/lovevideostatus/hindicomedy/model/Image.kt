package jalbelia.lovevideostatus.hindicomedy.model

/**
 * One photo of a Flickr photo set; the picture URL is made from its server, id and secret, on the
 * host that the JVM system property photos.endpoint names (unset or empty: Flickr's static photo
 * host).
 */
class Image(
    var id: String? = null,
    var secret: String? = null,
    var server: String? = null,
    var farm: Int = 0,
    var title: String? = null
) {
    /**
     * Example: server 65535, id 50000002 and secret abc20def2 give
     * <host>/65535/50000002_abc20def2.jpg.
     */
    val url: String
        get() = System.getProperty("photos.endpoint").orEmpty().ifEmpty { "https://farm$farm.staticflickr.com" } +
            "/$server/${id}_$secret.jpg"
}
