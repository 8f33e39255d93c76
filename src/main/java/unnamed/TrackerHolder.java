/*
 * Lets a context supply the Tracker2 that TrackerProvider returns.
 */
package unnamed;

public interface TrackerHolder {
    public Tracker2 getTracker();
}
