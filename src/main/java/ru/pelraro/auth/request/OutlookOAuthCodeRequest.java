/*
 * Requests an OAuth code for an Outlook account through OAuthCodeRequestBase, using the
 * "oauth2_outlook_token" handler. The client id, secret, scope and redirect URI come from
 * outlookData, while the o2client parameter is the client id from o2Data.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

@LogConfig(logLevel = Level.V, logTag = "OutlookOAuthCodeRequest")
public class OutlookOAuthCodeRequest extends OAuthCodeRequestBase<OutlookOAuthCodeRequest.Params> {
    private static final Log LOG = Log.getLog(OutlookOAuthCodeRequest.class);
    /**
     * Passed as the path parameter, so the request goes to "cgi-bin/oauth2_outlook_token".
     */
    private static final String HANDLER_NAME = "oauth2_outlook_token";

    public OutlookOAuthCodeRequest(Context context, ApiEnvironment hostProvider, OauthParams o2Data, String refreshToken, OauthParams outlookData) {
        super(context, hostProvider, new Params(outlookData.getClientId(), outlookData.getClientSecret(), refreshToken, outlookData.getScope(), o2Data.getClientId(), HANDLER_NAME, outlookData.getRedirectUri()));
    }

    public static class Params extends OAuthCodeRequestBase.Params {
        private static final String PARAM_KEY_REDIRECT_URL = "redirect_uri";

        /**
         * Added on top of the base query parameters.
         */
        @HttpParam(method = ParamLocation.GET, name = PARAM_KEY_REDIRECT_URL)
        private final String mRedirectUrl;

        public Params(String clientId, String clientSecret, String refreshToken, String scope, String o2client, String path, String redirectUrl) {
            super(clientId, clientSecret, refreshToken, scope, o2client, path);
            mRedirectUrl = redirectUrl;
        }
    }

}
