// Stand-in for Google Mobile Ads' AdSize (not served by any registry): an ad's width and height
// in dp; SMART_BANNER takes the screen's width (-1) and a height the ad chooses (-2).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
