package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEnvironment;
import unnamed.ApiPath;
import unnamed.ApiResult;
import unnamed.HttpParam;
import unnamed.ParamLocation;

/**
 * Hands the mail server a provider's token (cgi-bin/oauth2_send_agent); the server answers the
 * tokens of the mail account it signs in, or redirects when the provider's address has no mail
 * account yet (the redirect status, NetworkCommand.statusRedirect).
 */
@ApiPath(segments = {"cgi-bin", "oauth2_send_agent"})
public class OAuthSendAgentCommand extends PostRequest<OAuthSendAgentCommand.Params, OAuthSendAgentCommand.Result> {

    public OAuthSendAgentCommand(Context context, ApiEnvironment hostProvider, String clientId, String clientSecret, String token) {
        super(context, new Params(clientId, clientSecret, token), hostProvider);
    }

    @Override
    protected ApiResult<?> getErrorResponse(int responseCode) {
        return isRedirect(responseCode) ? new ApiResult.ErrorResult<Result>() { } : super.getErrorResponse(responseCode);
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws ApiException {
        try {
            JSONObject json = new JSONObject(response.getString());
            return new Result(json.getString("refresh_token"), json.getString("access_token"));
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public static class Params {
        @HttpParam(method = ParamLocation.POST, name = "client_id")
        private final String mClientId;

        @HttpParam(method = ParamLocation.POST, name = "client_secret")
        private final String mClientSecret;

        @HttpParam(method = ParamLocation.POST, name = "token")
        private final String mToken;

        public Params(String clientId, String clientSecret, String token) {
            mClientId = clientId;
            mClientSecret = clientSecret;
            mToken = token;
        }
    }

    public static class Result {
        private final String mRefreshToken;
        private final String mAccessToken;

        public Result(String refreshToken, String accessToken) {
            mRefreshToken = refreshToken;
            mAccessToken = accessToken;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }
    }
}
