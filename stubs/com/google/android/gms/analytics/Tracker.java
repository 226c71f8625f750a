// Stand-in for Google Analytics' Tracker (not served by any registry): send writes the hit to the
// Android log under the tag "Analytics" instead of to a server.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public final class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackingId + " " + new TreeMap<>(hit));
    }
}
