/*
 * Logs in through BaseOAuthLoginRequest on path segment "oauth2_google_token". Its params are
 * built from the OAuth config and password, and the host comes from the caller's hostProvider.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;
import unnamed.OauthParams;
import unnamed.ApiPath;

@ApiPath(segments = "oauth2_google_token")
public class GoogleOAuthLoginRequest extends BaseOAuthLoginRequest<BaseOAuthLoginRequest.Params> {
    public GoogleOAuthLoginRequest(Context context, ApiEnvironment hostProvider, String password,
                                   OauthParams config) {
        super(context, hostProvider, new BaseOAuthLoginRequest.Params(config, password));
    }
}
