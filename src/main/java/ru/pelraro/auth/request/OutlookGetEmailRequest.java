/*
 * Fetches the account's email address from apis.live.net at "v5.0/me", sending the access token as
 * a query parameter. Its own ApiEnvironment supplies only the https host: it gives no user agent,
 * adds no platform parameters and does no signing. The "account" string inside the "emails" object
 * of the response becomes the Result.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiPath;
import unnamed.ApiEnvironment;
import unnamed.HttpParam;
import unnamed.ParamLocation;

@LogConfig(logLevel = Level.V, logTag = "OutlookGetEmailRequest")
@ApiPath(segments = {"v5.0", "me"})
public class OutlookGetEmailRequest extends GetEmailRequest<OutlookGetEmailRequest.Params> {
    private final static Log LOG = Log.getLog(OutlookGetEmailRequest.class);

    public OutlookGetEmailRequest(Context context, String accessToken) {
        // The host comes from OutlookGetEmailProvider, not from a shared environment.
        super(context, new Params(accessToken), new OutlookGetEmailProvider());
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws ApiException {
        try {
            // Expects {"emails":{"account":"..."}}. A missing object or key becomes a
            // ApiException.
            final JSONObject rootJson = new JSONObject(response.getString());
            final JSONObject emailsJson = rootJson.getJSONObject("emails");
            final String emailStr = emailsJson.getString("account");
            return new Result(emailStr);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    static class OutlookGetEmailProvider implements ApiEnvironment {
        /**
         * A single builder is created per provider and returned on every call, so any changes a
         * caller makes to it remain visible to later calls on the same provider.
         */
        private final Uri.Builder builder = new Uri.Builder();

        public OutlookGetEmailProvider() {
            builder.scheme("https").authority("apis.live.net");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return builder;
        }

        @Override
        public String getUserAgent() {
            // Null means no user agent value is supplied for this host.
            return null;
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            //no params
        }

        @Override
        public void sign(Uri.Builder builder, SignatureProvider signatureProvider) {
            //not signed
        }
    }

    public static class Params {
        private static final String PARAM_KEY_ACCESS_TOKEN = "access_token";

        @HttpParam(method = ParamLocation.GET, name = PARAM_KEY_ACCESS_TOKEN)
        private final String mAccessToken;

        public Params(final String accessToken) {
            mAccessToken = accessToken;
        }
    }

}
