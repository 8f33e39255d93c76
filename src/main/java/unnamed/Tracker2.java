/*
 * Records an event id together with string key-value parameters.
 */
package unnamed;

import java.util.Map;

public interface Tracker2 {
    public void track(String eventId, Map<String, String> params);
}
