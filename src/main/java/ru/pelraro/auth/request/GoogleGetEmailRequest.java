/*
 * Looks up the signed-in account's email address. The token given to the constructor becomes a
 * Bearer Authorization header. The request goes to path oauth2/v1/userinfo on the https host set
 * up by GoogleGetEmailProvider. onPostExecuteRequest turns the JSON reply into a Result holding
 * its "email" field. Params carries the header value, the provider supplies the base URL, and the
 * inherited GetEmailRequest handling joins the two.
 */
package ru.pelraro.auth.request;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;
import unnamed.ParamLocation;
import unnamed.NetworkCommand;
import unnamed.HttpParam;
import unnamed.ApiPath;

@ApiPath(segments = {"oauth2", "v1", "userinfo"})
@LogConfig(logLevel = Level.V, logTag = "GoogleGetEmailRequest")
public class GoogleGetEmailRequest extends GetEmailRequest<GoogleGetEmailRequest.Params> {

    private static final Log LOG = Log.getLog(GoogleGetEmailRequest.class);

    public GoogleGetEmailRequest(Context context, String token) {
        super(context, new Params(token), new GoogleGetEmailRequest.GoogleGetEmailProvider());
    }

    @Override
    protected Result onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.ApiException {
        try {
            // A body that is not JSON, or lacks "email", throws JSONException, which is rethrown
            // as ApiException, so a Result never holds a missing email.
            JSONObject jsonObject = new JSONObject(response.getString());
            return new Result(jsonObject.getString("email"));
        } catch (JSONException e) {
            throw new NetworkCommand.ApiException(e);
        }
    }

    public static class Params {

        private static final String PARAM_KEY_AUTHORIZATION = "Authorization";

        @HttpParam(method = ParamLocation.HEADER_SET, name = PARAM_KEY_AUTHORIZATION)
        private final String mAuthorization;

        public Params(String token) {
            // The header value is built once here; a null token gives the string "Bearer null"
            // through Java string concatenation.
            this.mAuthorization = "Bearer " + token;
        }
    }

    static class GoogleGetEmailProvider implements ApiEnvironment {

        private final Uri.Builder builder;

        public GoogleGetEmailProvider() {
            // One builder is made per provider, holding only scheme and authority, and
            // getUrlBuilder hands back this same instance on each call.
            this.builder = new Uri.Builder();
            this.builder.scheme("https")
                    .authority("www.googleapis.com");
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return builder;
        }

        @Override
        public String getUserAgent() {
            // No user agent, no platform parameters and no signing are supplied for this host:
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
}
