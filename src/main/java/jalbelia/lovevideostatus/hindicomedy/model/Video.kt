package jalbelia.lovevideostatus.hindicomedy.model

/**
 * One video of a category, with the counts the backend keeps for it.
 */
class Video(
    var _id: String? = null,
    var title: String? = null,
    var url: String? = null,
    var numViews: Int = 0,
    var numLikes: Int = 0,
    var numShares: Int = 0
)
