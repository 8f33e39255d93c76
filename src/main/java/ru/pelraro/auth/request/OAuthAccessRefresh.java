package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

/**
 * A new access token for a refresh token, from the host's token endpoint.
 */
public class OAuthAccessRefresh extends OAuthLoginBase<OAuthAccessRefresh.Params> {

    public OAuthAccessRefresh(Context context, ApiEnvironment hostProvider, OauthParams config, String refreshToken) {
        super(context, hostProvider, config, new Params(config.getClientId(), config.getClientSecret(), refreshToken));
    }

    public static class Params extends OAuthLoginBase.Params {
        @HttpParam(method = ParamLocation.POST, name = "client_secret")
        private final String mClientSecret;

        @HttpParam(method = ParamLocation.POST, name = "refresh_token")
        private final String mRefreshToken;

        public Params(String clientId, String clientSecret, String refreshToken) {
            super(clientId, GrantType.REFRESH_TOKEN);
            mClientSecret = clientSecret;
            mRefreshToken = refreshToken;
        }
    }
}
