// Stand-in for Google Mobile Ads' ad views (not served by any registry): a plain empty view that
// keeps its size, unit id and last request; no ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private AdRequest lastRequest;

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        lastRequest = adRequest;
    }

    public void destroy() {
        lastRequest = null;
    }
}
