package ru.pelraro.auth.request;

/**
 * The SMS code login step: its answer and its error (AuthResponses.SendSmsResult holds them).
 */
public class SendSmsCode {

    public static class Result {
    }

    public static class SendSmsError {
    }
}
