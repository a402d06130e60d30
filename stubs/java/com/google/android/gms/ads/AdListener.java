// Stand-in for the AdMob SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.google.android.gms.ads;

/** Receives ad events; every method does nothing unless overridden. */
public abstract class AdListener {

    /** Called when an ad has loaded (never, in this stand-in). */
    public void onAdLoaded() {
    }

    /** Called when an ad request fails. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Called when a shown ad is closed (never, in this stand-in). */
    public void onAdClosed() {
    }
}
