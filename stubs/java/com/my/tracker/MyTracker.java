// Stand-in for the MyTracker SDK: the members this app calls; sends nothing.
package com.my.tracker;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public final class MyTracker {
    private static final MyTrackerParams trackerParams = new MyTrackerParams();

    private MyTracker() {
    }

    public static void createTracker(String sdkKey, Context context) {
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static void initTracker() {
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }

    public static void trackEvent(String name) {
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
    }
}
