// Stand-in for the Facebook Audience Network SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.facebook.ads;

/** Common surface of every ad object. */
public interface Ad {

    /** The placement id the ad was created with. */
    String getPlacementId();

    /** Releases the ad; no callbacks are delivered afterwards. */
    void destroy();
}
