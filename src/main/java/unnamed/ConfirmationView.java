package unnamed;

/**
 * The confirmation screen, switching between confirming by code and by link.
 */
public interface ConfirmationView {

    void showConfirmationCodeFragment();

    void showConfirmationLinkFragment();
}
