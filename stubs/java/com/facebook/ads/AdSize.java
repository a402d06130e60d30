// Stand-in for the Facebook Audience Network SDK (not served here): ads are not rebuilt; every load reports "no fill".
package com.facebook.ads;

/** A banner size. */
public class AdSize {

    /** Full width, 50dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize("BANNER_HEIGHT_50");

    /**
     * Only a name is kept here, unlike the real class, which holds a width and a height.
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
