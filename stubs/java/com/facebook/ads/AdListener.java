// Stand-in for the Facebook Audience Network SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.facebook.ads;

/** Receives ad events. */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
