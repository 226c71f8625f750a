// Stand-in for Google Mobile Ads' AdListener (not served by any registry): the callbacks an ad
// reports to the app. Only the one the app overrides is here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
