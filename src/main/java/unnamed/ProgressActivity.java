package unnamed;

/**
 * A screen that shows the progress of its fragments' requests.
 */
public interface ProgressActivity extends ProgressView {
}
