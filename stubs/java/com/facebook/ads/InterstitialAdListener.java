// Stand-in for the Facebook Audience Network SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.facebook.ads;

/** Receives interstitial events, including display and dismissal. */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
