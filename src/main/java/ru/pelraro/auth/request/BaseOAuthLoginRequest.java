package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

/**
 * Signs in to the mail server with a provider's token as the password; the subclass's path names
 * the provider. Answers the mail server's tokens.
 */
public abstract class BaseOAuthLoginRequest<P extends BaseOAuthLoginRequest.Params> extends OAuthLoginBase<P> {

    protected BaseOAuthLoginRequest(Context context, ApiEnvironment hostProvider, P params) {
        super(context, hostProvider, null, params);
    }

    public static class Params extends OAuthLoginBase.Params {
        @HttpParam(method = ParamLocation.POST, name = "client_secret")
        private final String mClientSecret;

        @HttpParam(method = ParamLocation.POST, name = "refresh_token")
        private final String mPassword;

        public Params(OauthParams config, String password) {
            super(config.getClientId(), GrantType.REFRESH_TOKEN);
            mClientSecret = config.getClientSecret();
            mPassword = password;
        }
    }
}
