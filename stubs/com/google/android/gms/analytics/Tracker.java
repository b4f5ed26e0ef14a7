// Stand-in for a Google Analytics tracker (Play services): records each hit it is sent, with its
// tracking id and current screen name, in Tracker.hits, and logs it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Every hit sent, oldest first. */
    public static final List<Map<String, String>> hits = new ArrayList<>();

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("trackingId", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(fields);
        sent.putAll(hit);
        Log.i("Analytics", "hit " + sent);
        synchronized (hits) {
            hits.add(sent);
        }
    }
}
