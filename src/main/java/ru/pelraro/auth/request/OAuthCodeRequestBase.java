/*
 * Requests an OAuth code from the "cgi-bin/{path}" endpoint, where the "{path}" segment matches
 * the name of the URL-located "path" field of Params, so each subclass picks its handler through
 * that value. OAuthCodeRequestDelegate judges the response first: a JSON body whose "status" is
 * "ok" in any letter case and which holds a "code" key counts as "200", and anything else counts
 * as "-1". onPostExecuteRequest then returns the "code" string as the result. A failing body that
 * contains "fail" yields an empty string result rather than the default error handling.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Log;

import unnamed.ApiPath;
import unnamed.ApiResult;
import unnamed.StandardResponseProcessor;
import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.ParamLocation;
import unnamed.NetworkCommand;
import unnamed.RequestBase;
import unnamed.ApiService;
import unnamed.ResponseProcessor;

@RequestBase
@ApiPath(segments = {"cgi-bin", "{path}"})
public abstract class OAuthCodeRequestBase<P extends OAuthCodeRequestBase.Params> extends SingleRequest<P, String> {
    private final static Log LOG = Log.getLog(OAuthCodeRequestBase.class);

    // JSON keys shared by the status check in the delegate and by result parsing, so both read the
    // same fields.
    public static final String STATUS = "status";
    public static final String CODE = "code";

    protected OAuthCodeRequestBase(Context context, ApiEnvironment hostProvider, P params) {
        super(context, params, hostProvider);
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response response, ApiService.ApiDelegateFactory callback, NetworkCommand<P, String>.ResponseDelegate delegate) {
        // The processor is given the delegate passed in, which is expected to be the one from
        // getCustomDelegate, so the status rules below apply.
        return new StandardResponseProcessor(response, delegate);
    }

    @Override
    protected NetworkCommand<P, String>.ResponseDelegate getCustomDelegate() {
        return new OAuthCodeRequestDelegate();
    }

    @Override
    protected String onPostExecuteRequest(Response response) throws ApiException {
        try {
            // A body that is not JSON, or has no "code" key, becomes an ApiException.
            final JSONObject jsonObject = new JSONObject(response.getString());
            return jsonObject.getString(CODE);
        } catch (JSONException e) {
            LOG.e("Error while parsing response " + e);
            throw new ApiException(e);
        }
    }

    // Every field is sent as a query parameter except mPath, which fills the URL path segment.
    public static class Params {
        private static final String CLIENT_ID = "client_id";
        private static final String CLIENT_SECRET = "client_secret";
        private static final String REFRESH_TOKEN = "refresh_token";
        private static final String SCOPE = "scope";
        private static final String O2_CLIENT = "o2client";
        private static final String PATH = "path";
        private static final String SIMPLE = "simple";
        private static final String MOB_JSON = "mob_json";

        @HttpParam(method = ParamLocation.GET, name = CLIENT_ID)
        private final String mClientId;

        @HttpParam(method = ParamLocation.GET, name = CLIENT_SECRET)
        private final String mClientSecret;

        @HttpParam(method = ParamLocation.GET, name = REFRESH_TOKEN)
        private final String mRefreshToken;

        @HttpParam(method = ParamLocation.GET, name = SCOPE)
        private final String mScope;

        @HttpParam(method = ParamLocation.GET, name = O2_CLIENT)
        private final String mO2client;

        @HttpParam(method = ParamLocation.URL, name = PATH)
        private final String mPath;

        /**
         * "simple" and "mob_json" are fixed at 1 for every request and cannot be set through the
         * constructor.
         */
        @HttpParam(method = ParamLocation.GET, name = SIMPLE)
        private final int mSimple = 1;

        @HttpParam(method = ParamLocation.GET, name = MOB_JSON)
        private final int mMobJson = 1;

        public Params(String clientId, String clientSecret, String refreshToken, String scope, String o2client, String path) {
            mClientId = clientId;
            mClientSecret = clientSecret;
            mRefreshToken = refreshToken;
            mScope = scope;
            mO2client = o2client;
            mPath = path;
        }
    }

    public class OAuthCodeRequestDelegate extends NetworkCommand<P, String>.ResponseDelegate {
        @Override
        protected String getResponseStatusImpl(final String response) {
            // Starts false so that a body that fails to parse is reported as "-1".
            boolean ok = false;
            try {
                final JSONObject jsonObject = new JSONObject(response);
                // getString throws when "status" is absent, which lands in the catch with ok still
                // false. For example, {"status":"OK","code":"x"} gives true, and {"status":"ok"}
                // gives false.
                ok = jsonObject.getString(STATUS).equalsIgnoreCase("ok") && jsonObject.has(CODE);
            } catch (JSONException e) {
                LOG.e("Error parsing response " + e);
            }
            // The status is returned as a string code: "200" on success, "-1" otherwise.
            return String.valueOf(ok ? 200 : -1);
        }

        @Override
        protected ApiResult<?> onError(final Response response) {
            // This is a plain substring test on the whole body, so "fail" anywhere, including
            // inside a value, selects the empty result.
            if (response.getString().contains("fail")) {
                return new ApiResult.EmptyStringResult();
            }
            return super.onError(response);
        }

        @Override
        protected ApiResult<?> onFolderAccessDenied() {
            // A denied folder gives an empty value holder instead of an error.
            return new ApiResult.ValueHolderResult<>();
        }
    }
}
