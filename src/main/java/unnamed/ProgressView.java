/*
 * Shows progress with a text message and later dismisses it.
 */
package unnamed;

public interface ProgressView {

    void showProgress(String text);

    void dismissProgress();
}
