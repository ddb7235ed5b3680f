/* Stand-in for Google Analytics' Tracker (not rebuilt): a sent hit is kept, with the screen name set before it. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private String screenName;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) kept.put("&cd", screenName);
        synchronized (analytics) {
            analytics.hits.add(kept);
        }
    }
}
