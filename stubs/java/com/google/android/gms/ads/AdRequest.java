// Stand-in for the AdMob SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.google.android.gms.ads;

/** An ad request; carries nothing here. */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
