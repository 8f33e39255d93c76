package unnamed;

import ru.pelraro.amigo.R;

/**
 * An error of the registration server: a field error named by the server's error text (BaseRegRequest
 * and GetAltEmailByNameCommand parse them), or a status the request failed with (BasePostRequest),
 * with the message the form shows for it.
 */
public enum ErrorCode {
    REQUIRED("required", R.string.reg_err_required),
    INVALID("invalid", R.string.reg_err_invalid),
    /** Its value marks the key of an invalid field; its message ends INVALID's. */
    INVALID_END("_invalid", R.string.reg_err_invalid_end),
    REACHED_ACCOUNTS("reached_accounts", R.string.reg_err_to_many_accounts),
    EXISTS("exists", R.string.reg_err_email_already_exists),
    DIGISTS("invalid_only_digits", R.string.reg_err_password_only_digit),
    ASUSERNAME("invalid_as_username", R.string.reg_err_password_as_username),
    ASSECRET("invalid_as_secret", R.string.reg_err_password_as_secret),
    WEAK("invalid_weak", R.string.reg_err_password_similar),
    PASSWORD_LIKE_USERNAME("invalid_like_username", R.string.reg_err_password_like_username),
    LIMIT_EXCEED("449", R.string.error_code_449),
    LIMIT_EXCEED_MIN("429", R.string.error_code_429),
    ACCESS_DENIED("403", R.string.error_code_403),
    SERVER_UNAVAILABLE("503", R.string.error_code_503),
    METHOD_UNAVAILABLE("404", R.string.error_code_404),
    SERVERERROR("500", R.string.error_code_500);

    private final String value;
    private final int messageResId;

    ErrorCode(String value, int messageResId) {
        this.value = value;
        this.messageResId = messageResId;
    }

    public int getId() {
        return ordinal();
    }

    public String getValue() {
        return value;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
