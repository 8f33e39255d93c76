package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.HostProvider;
import unnamed.OAuthConfig;
import unnamed.ApiPath;

/**
 * The same oauth2_google_token name that GoogleOAuthCodeRequest passes to its base params.
 */
@ApiPath(value = "oauth2_google_token")
public class GoogleOAuthLoginRequest extends BaseOAuthLoginRequest<BaseOAuthLoginRequest.Params> {
    public GoogleOAuthLoginRequest(Context context, HostProvider hostProvider, String password,
                                   OAuthConfig config) {
        super(context, hostProvider, new BaseOAuthLoginRequest.Params(config, password));
    }
}
