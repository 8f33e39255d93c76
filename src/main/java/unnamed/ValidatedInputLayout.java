package unnamed;

/**
 * A form field, or its row, that marks itself as wrong and names itself in error messages.
 */
public interface ValidatedInputLayout {

    void setError(boolean hasError);

    String getTitleText();
}
