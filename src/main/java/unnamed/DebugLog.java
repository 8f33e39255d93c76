/*
 * Sends a message to Log.d only when enabled is true and the tag passes filterTag.
 */
package unnamed;

import android.util.Log;

public class DebugLog {
	private static String filterTag = null; 
    private static boolean enabled = false;

	public static void debugLog(String tag, String msg) {
		if ((filterTag == null || filterTag == tag) && enabled)
			Log.d(tag, msg);
	}
}
