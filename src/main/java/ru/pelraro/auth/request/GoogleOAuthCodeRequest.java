/*
 * Starts the OAuth code request through OAuthCodeRequestBase. Its params are built from the
 * scope's client id, client secret and redirect URI, then the separate clientSecret argument,
 * clientData's client id and the fixed name "oauth2_google_token".
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;
import unnamed.OauthParams;

@LogConfig(logLevel = Level.V, logTag = "GoogleOAuthCodeRequest")
public class GoogleOAuthCodeRequest extends OAuthCodeRequestBase<OAuthCodeRequestBase.Params> {
    private static final Log LOG = Log.getLog(GoogleOAuthCodeRequest.class);

    public GoogleOAuthCodeRequest(Context context, ApiEnvironment provider, OauthParams clientData, String clientSecret, OauthParams scope) {
        super(context, provider, new OAuthCodeRequestBase.Params(scope.getClientId(), scope.getClientSecret(), clientSecret, scope.getRedirectUri(), clientData.getClientId(), "oauth2_google_token"));
    }
}
