// Stand-in for the Flurry Analytics SDK: the members this app calls; sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, boolean timed) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
    }
}
