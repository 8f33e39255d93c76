/*
 * Looks up the tracker for a context: the context itself if it is a TrackerHolder, then its
 * application context, else one shared NoOpTracker.
 */
package unnamed;

import android.content.Context;

public class TrackerProvider {

	private static Tracker2 defaultTracker = new NoOpTracker();

	public static Tracker2 get(Context context) {
		if (context instanceof TrackerHolder) {
            return ((TrackerHolder) context).getTracker();
        } else if (context.getApplicationContext() instanceof TrackerHolder) {
            return ((TrackerHolder) context.getApplicationContext()).getTracker();
        }

        return defaultTracker;
	}
	
}
