package ru.pelraro.auth;

/**
 * The library's account authenticator.
 */
public class Authenticator {

    /** How an account signs in; a registered account's is DEFAULT. */
    public enum Type {
        DEFAULT
    }
}
