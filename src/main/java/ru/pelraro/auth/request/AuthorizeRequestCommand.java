package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.NetworkCommand;

/**
 * Opens a URL of the sign-in or sign-up server (the params) with GET, whose answer sets the
 * session; OK once the server answers it.
 */
public abstract class AuthorizeRequestCommand extends SingleRequest<String, Object> {

    public AuthorizeRequestCommand(Context context, String url) {
        super(context, url);
    }

    protected Result getOkResult(NetworkCommand.Response response) {
        return new Result();
    }

    public static class Result {
    }
}
