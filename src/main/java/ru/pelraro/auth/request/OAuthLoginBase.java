package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEnvironment;
import unnamed.ApiPath;
import unnamed.HttpParam;
import unnamed.OauthParams;
import unnamed.ParamLocation;

/**
 * A token request of the mail server's OAuth (cgi-bin/oauth2_token): the grant in the params, the
 * access token (and a refresh token, when one is given) in the answer.
 */
@ApiPath(segments = {"cgi-bin", "oauth2_token"})
public abstract class OAuthLoginBase<P extends OAuthLoginBase.Params> extends PostRequest<P, OAuthLoginBase.Result> {

    protected OAuthLoginBase(Context context, ApiEnvironment hostProvider, OauthParams data, P params) {
        super(context, params, hostProvider);
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws ApiException {
        try {
            JSONObject json = new JSONObject(response.getString());
            return new Result(json.getString("access_token"), json.optString("refresh_token", null));
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public enum GrantType {
        AUTH_CODE("authorization_code"), REFRESH_TOKEN("refresh_token");

        private final String mValue;

        GrantType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    public static class Params {
        @HttpParam(method = ParamLocation.POST, name = "client_id")
        private final String mClientId;

        @HttpParam(method = ParamLocation.POST, name = "grant_type")
        private final String mGrantType;

        public Params(String clientId, GrantType grantType) {
            mClientId = clientId;
            mGrantType = grantType.getValue();
        }

        public String getClientId() {
            return mClientId;
        }
    }

    public static class Result {
        private final String mAccessToken;
        private final String mRefreshToken;

        public Result(String accessToken, String refreshToken) {
            mAccessToken = accessToken;
            mRefreshToken = refreshToken;
        }

        public String getAccessToken() {
            return mAccessToken;
        }

        public String getRefreshToken() {
            return mRefreshToken;
        }
    }
}
