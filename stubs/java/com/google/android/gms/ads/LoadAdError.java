// Stand-in for the AdMob SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.google.android.gms.ads;

/** Why an ad request failed: a code and a message. */
public class LoadAdError {

    /** The error every request gets here: no ad to serve. */
    public static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.");

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError(" + code + ", " + message + ")";
    }
}
