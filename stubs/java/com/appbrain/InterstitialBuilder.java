// Stand-in for the AppBrain SDK (not served here): ads are not rebuilt; every preload reports "no fill".
package com.appbrain;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Sets up and shows an interstitial. Nothing ever loads here. */
public class InterstitialBuilder {

    private InterstitialListener listener;

    private InterstitialBuilder() {
    }

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    /** Reports {@link InterstitialListener.InterstitialError#NO_FILL} later on the main thread. */
    public InterstitialBuilder preload(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener current = listener;
                if (current != null) {
                    current.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
                }
            }
        });
        return this;
    }

    /** Always false: nothing is ever loaded, so nothing is shown. */
    public boolean show(Context context) {
        return false;
    }
}
