/*
 * Logs in with an Outlook refresh token through BaseOAuthLoginRequest at the path
 * "oauth2_outlook_token". It adds a redirect_uri query parameter to the base login parameters.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiPath;
import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

@LogConfig(logLevel = Level.V, logTag = "OutlookOAuthLoginRequest")
@ApiPath(segments = "oauth2_outlook_token")
public class OutlookOAuthLoginRequest extends BaseOAuthLoginRequest<OutlookOAuthLoginRequest.Params> {
    private static final Log LOG = Log.getLog(OutlookOAuthLoginRequest.class);

    public OutlookOAuthLoginRequest(Context context, ApiEnvironment hostProvider, String refreshToken, OauthParams oAuthData) {
        super(context, hostProvider, new Params(oAuthData, refreshToken));
    }

    public static class Params extends BaseOAuthLoginRequest.Params {
        private static final String PARAM_KEY_REDIRECT_URI = "redirect_uri";
        @HttpParam(method = ParamLocation.GET, name = PARAM_KEY_REDIRECT_URI)
        private final String mRedirectUri;

        public Params(OauthParams data, String refreshToken) {
            super(data, refreshToken);
            // The redirect URI is taken from the same OauthParams that are given to the base
            // parameters.
            this.mRedirectUri = data.getRedirectUri();
        }
    }
}
