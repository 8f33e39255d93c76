/*
 * Logs in by exchanging an authorization code through OAuthLoginBase with the AUTH_CODE grant
 * type. The code is posted as the "code" form field, and the client id and secret travel only as
 * an HTTP Basic "Authorization" header.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Base64;

import java.nio.charset.Charset;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

@LogConfig(logLevel = Level.V, logTag = "OAuthLoginCode")
public class OAuthLoginCode extends OAuthLoginBase<OAuthLoginCode.Params> {
    private final static Log LOG = Log.getLog(OAuthLoginCode.class);

    public OAuthLoginCode(Context context, ApiEnvironment hostProvider, OauthParams data, String authCode) {
        super(context, hostProvider, data, new Params(data.getClientId(), data.getClientSecret(), authCode));
    }

    @Keep
    public static class Params extends OAuthLoginBase.Params {
        private static final String PARAM_KEY_AUTH_CODE = "code";
        private static final String PARAM_KEY_AUTHORIZATION = "Authorization";

        @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_AUTH_CODE)
        private final String mAuthCode;

        /**
         * The header value is read through getAuthorization rather than from this field.
         */
        @HttpParam(method = ParamLocation.HEADER_SET, name = PARAM_KEY_AUTHORIZATION, encoded = true, valueGetter = "getAuthorization")
        private String mAuthorization;

        /**
         * The secret is kept here only to build the header and is not sent as a parameter of its
         * own.
         */
        private final String mSecretId;

        public Params(String clientId, String secret, String authCode) {
            super(clientId, OAuthLoginBase.GrantType.AUTH_CODE);
            mAuthCode = authCode;
            mSecretId = secret;
        }

        public String getAuthorization() {
            // Joins the id and secret with ":" and Base64-encodes the result, so id "a" and secret
            // "b" give "Basic YTpi". NO_WRAP keeps line breaks out of the header value.
            return "Basic " + Base64.encodeToString((getClientId() + ":" + mSecretId).getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        }
    }

}
