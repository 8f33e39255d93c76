/*
 * Base for registration requests that answer with a redirect URL. The envelope's "body" text is
 * the URL. When the resource flag is set, its scheme and authority are replaced by the request's
 * own host provider, keeping path and query. The result is wrapped in RedirectResult; unparsable
 * responses become ApiException.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "RegServerCookieRequest")
public abstract class RegServerCookieRequest<P> extends BaseRegRequest {
    private static final Log log = Log.getLog(RegServerCookieRequest.class);

    @Override
    protected Object onPostExecuteRequest(Response response) throws ApiException {
        return parseResponse(response);
    }

    public RegServerCookieRequest(Context context, Object aParams) {
        super(context, aParams);
    }

    protected RedirectResult parseResponse(Response response) throws ApiException {
        try {
            JSONObject jsonObject = new JSONObject(response.getString());
            String body = jsonObject.getString("body");
            return new RedirectResult(fixRedirectUrl(body));
        } catch (JSONException e) {
            log.e("Error parsing response " + e);
            throw new ApiException(e);
        }
    }

    // Replaces scheme and authority of the redirect with the configured host when required
    private String fixRedirectUrl(String url) {
        if (getContext().getResources().getBoolean(R.bool.has_ugly_registration_redirect_url)) {
            Uri redirectUrl = Uri.parse(url);
            Uri shortUrl = getHostProvider().getUrlBuilder().build();
            return redirectUrl.buildUpon().scheme(shortUrl.getScheme()).authority(shortUrl.getAuthority()).build().toString();
        }
        return url;
    }

    public static class RedirectResult {
        private String url;

        public RedirectResult(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

}
