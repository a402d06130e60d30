// Stand-in for the AppBrain SDK (not served here): ads are not rebuilt; every preload reports "no fill".
package com.appbrain;

/** Receives interstitial events. */
public interface InterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    void onPresented();

    void onClick();

    void onDismissed(boolean clicked);

    /** Why a preload failed. */
    enum InterstitialError {
        NO_FILL
    }
}
