package unnamed;

/**
 * A view that lists the form's error messages: collected with addError, shown with showErrors.
 */
public interface ErrorView {

    void addError(String message);

    void clearErrors();

    void showErrors();
}
