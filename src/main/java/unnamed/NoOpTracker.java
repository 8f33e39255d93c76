/*
 * Tracker2 that ignores every event and its parameters.
 */
package unnamed;

import java.util.Map;

public class NoOpTracker implements Tracker2 {
	@Override
	public void track(String categoryId, Map<String, String> params) {
	}
}
