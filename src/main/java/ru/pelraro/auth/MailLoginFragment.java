package ru.pelraro.auth;

/**
 * The mail login form.
 */
public class MailLoginFragment {

    /** What the login tells the screen that hosts it. */
    public interface MailAuthFragmentCallback {

        void dismissProgress();
    }
}
