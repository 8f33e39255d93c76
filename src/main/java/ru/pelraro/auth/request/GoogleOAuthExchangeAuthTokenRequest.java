/*
 * Trades an authorization code for a refresh token and an access token. Params posts code,
 * client_id, client_secret and a fixed grant_type of "authorization_code" to path o/oauth2/token
 * on the https host from GoogleOAuthHostProvider. Replies go through a StandardResponseProcessor
 * driven by GoogleOAuthExchangeAuthTokenDelegate, which reports a status of "200" or "-1"
 * depending on the body's shape. onPostExecuteRequest then parses a body into a Result holding
 * both tokens.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiResult;
import unnamed.StandardResponseProcessor;
import unnamed.ApiEnvironment;
import unnamed.ApiService;
import unnamed.ParamLocation;
import unnamed.NetworkCommand;
import unnamed.HttpParam;
import unnamed.ResponseProcessor;
import unnamed.ApiPath;

@ApiPath(segments = {"o", "oauth2", "token"})
@LogConfig(logLevel = Level.V, logTag = "GoogleOAuthExchangeAuthTokenRequest")
public class GoogleOAuthExchangeAuthTokenRequest extends PostRequest<GoogleOAuthExchangeAuthTokenRequest.Params, GoogleOAuthExchangeAuthTokenRequest.Result> {

    private final static String GRANT_TYPE = "authorization_code";

    private static final Log LOG = Log.getLog(GoogleOAuthExchangeAuthTokenRequest.class);

    public GoogleOAuthExchangeAuthTokenRequest(Context context, String authToken, String clientID, String secretID) {
        super(context, new Params(authToken, clientID, secretID), new GoogleOAuthHostProvider());
    }

    @Override
    protected ResponseProcessor getResponseProcessor(NetworkCommand.Response response, ApiService.ApiDelegateFactory callback, NetworkCommand<Params, Result>.ResponseDelegate delegate) {
        // The callback factory is not used; only the response and the delegate from
        // getCustomDelegate feed the standard processor.
        return new StandardResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<Params, Result>.ResponseDelegate getCustomDelegate() {
        return new GoogleOAuthExchangeAuthTokenDelegate();
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.ApiException {
        String responseString = response.getString();
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Both tokens are required; if either key is absent, JSONException is rethrown as
            // ApiException rather than returning a partial Result.
            return new Result(jsonObject.getString("refresh_token"), jsonObject.getString("access_token"));
        } catch (JSONException e) {
            throw new NetworkCommand.ApiException(e);
        }
    }

    public class GoogleOAuthExchangeAuthTokenDelegate extends NetworkCommand<Params, Result>.ResponseDelegate {

        @Override
        protected String getResponseStatusImpl(String contentResponse) {
            // The status starts as "200" and can only be lowered. For example,
            // {"error":"invalid_grant"} gives "-1", while {"access_token":"a","refresh_token":"r"}
            // keeps "200".
            String responseStatus = String.valueOf(200);
            try {
                JSONObject contentJson = new JSONObject(contentResponse);
                if (contentJson.has("error")) {
                    responseStatus = "-1";
                }
            } catch (JSONException e) {
                // A body that is not JSON at all, such as an empty string or an HTML page, is
                // logged in full and is also reported as "-1".
                LOG.e(String.format("Google OAuth error response: %s", contentResponse));
                responseStatus = "-1";
            }
            return responseStatus;
        }

        @Override
        protected ApiResult<?> onFolderAccessDenied() {
            // A folder-access-denied outcome becomes a plain ValueHolderResult with no further
            // handling.
            return new ApiResult.ValueHolderResult<Object>();
        }
    }

    static class GoogleOAuthHostProvider implements ApiEnvironment {

        private final Uri.Builder builder;

        public GoogleOAuthHostProvider() {
            // The builder is made once per provider with only scheme and authority set;
            // getUrlBuilder returns this same instance on each call.
            this.builder = new Uri.Builder();
            this.builder.scheme("https")
                    .authority("accounts.google.com");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return builder;
        }

        @Override
        public String getUserAgent() {
            // As with the email host, no user agent, extra parameters or signature are added here:
            // this method and the two below return null or do nothing.
            return null;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {

        }

        @Override
        public void sign(Uri.Builder builder, ApiEnvironment.SignatureProvider signatureProvider) {

        }
    }

    // Immutable pair of tokens, filled only from a reply that held both keys.
    public static class Result {

        private final String mRefreshToken;

        private final String mAccessToken;

        public Result(String refreshToken, String accessToken) {
            this.mRefreshToken = refreshToken;
            this.mAccessToken = accessToken;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }

    // Each field is tagged with ParamLocation.POST and the key given in its HttpParam name.
    // Because grant_type is fixed, callers supply only the code, the client id and the secret.
    public static class Params {

        static final String PARAM_KEY_CODE = "code";

        static final String PARAM_KEY_CLIENT_ID = "client_id";

        static final String PARAM_KEY_CLIENT_SECRET = "client_secret";

        static final String PARAM_KEY_GRANT_TYPE = "grant_type";

        @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_CODE)
        private final String mAuthToken;

        @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_CLIENT_ID)
        private final String mClientID;

        @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_CLIENT_SECRET)
        private final String mSecretID;

        @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_GRANT_TYPE)
        private final String grantType = GRANT_TYPE;

        public Params(String authToken, String clientID, String secretID) {
            this.mAuthToken = authToken;
            this.mClientID = clientID;
            this.mSecretID = secretID;
        }
    }
}
