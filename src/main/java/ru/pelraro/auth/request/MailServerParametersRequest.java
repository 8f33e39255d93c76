package ru.pelraro.auth.request;

/**
 * The mail server settings form of another domain's account; the library names only the type of
 * the fields the server may reject.
 */
public class MailServerParametersRequest {

    public enum ENUM_INVALID_FIELD {
    }
}
