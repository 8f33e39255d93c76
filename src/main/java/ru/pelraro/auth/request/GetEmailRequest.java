package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;

/**
 * Asks an OAuth provider's user-info endpoint for the e-mail of the token's owner; each provider
 * reads its own answer.
 */
public abstract class GetEmailRequest<P> extends SingleRequest<P, GetEmailRequest.Result> {

    public GetEmailRequest(Context context, P params, ApiEnvironment hostProvider) {
        super(context, params, hostProvider);
    }

    public static class Result {
        private final String mEmail;

        public Result(String email) {
            mEmail = email;
        }

        public String getEmail() {
            return mEmail;
        }
    }
}
