package ru.pelraro.auth;

/**
 * Base of the library's sign-in and sign-up screens.
 */
public abstract class BaseAuthActivity extends BaseToolbarActivity {
}
