// Stand-in for the MyTracker SDK: the tracker settings this app sets; nothing reads them.
package com.my.tracker;

public class MyTrackerParams {
    MyTrackerParams() {
    }

    public void setTrackingLaunchEnabled(boolean trackingLaunchEnabled) {
    }
}
