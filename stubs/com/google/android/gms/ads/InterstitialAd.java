// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry). No ad server is
// reached: loadAd makes the ad loaded at once, and show() shows nothing, clears loaded and tells
// the listener on the main thread, right after, that the ad was closed, as if the user had closed it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(adListener::onAdClosed);
        }
    }
}
