package unnamed;

/**
 * Tells the errors that a confirmation step cannot show at its own fields: those of the form's
 * fields and the account limit, which the form shows once the step ends with them.
 */
public class ErrorChecker {

    public static boolean isBlockingError(ErrorValue error) {
        return BaseRegistrationFragment.isFieldError(error) || error.getCode() == ErrorCode.REACHED_ACCOUNTS;
    }
}
