// Stand-in for the AdMob SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.google.android.gms.ads;

/** A banner size. */
public class AdSize {

    /** Full screen width, height picked by the screen size. */
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    /**
     * Only a name is kept here, unlike AdMob's class, which holds a width and a height.
     */
    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
