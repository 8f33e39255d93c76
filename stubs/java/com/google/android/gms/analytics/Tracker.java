// Stand-in for Google Analytics (Play services): the members this app calls; sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /** Drops the hit. */
    public void send(Map<String, String> params) {
    }
}
