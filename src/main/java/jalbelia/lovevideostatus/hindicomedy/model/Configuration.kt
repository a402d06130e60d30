package jalbelia.lovevideostatus.hindicomedy.model

/**
 * The app's remote configuration, as the backend returns it for the app id; a new instance is the
 * empty configuration.
 */
class Configuration(
    var content: String? = null,
    var category: String? = null,
    var imageListUrl: String? = null,
    var imagesEnglishName: String? = null,
    var imagesSpanishName: String? = null,
    var showSplashAd: Boolean = false,
    var showBannerAd: Boolean = false,
    var showListAd: Boolean = false,
    var showFacebookAds: Boolean = false,
    var facebookSplashId: String? = null,
    var facebookBannerId: String? = null,
    var facebookListId: String? = null,
    var showAppirater: Boolean = false,
    var appiraterViews: Int = 0,
    var isCrossPromoEnabled: Boolean = false,
    var promotedAppLink: String? = null
)
