/*
 * An authorize command that targets an arbitrary URL: the URL travels as the command's params.
 * getHostProvider wraps the inherited provider so that this URL becomes the base, while user
 * agent, platform parameters and signing stay delegated. Any response reaching
 * onPostExecuteRequest becomes the plain OK result.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import ru.pelraro.auth.request.AuthorizeRequestCommand;

public class CookieRequestCommand extends AuthorizeRequestCommand {
    @Override
    protected Object onPostExecuteRequest(Response response) {
        return buildResult(response);
    }

    public CookieRequestCommand(Context context, String url) {
        super(context, url);
    }

    @Override
    protected ApiEnvironment getHostProvider() {
        // getParams must hold the String passed to the constructor, or this cast throws
        // ClassCastException.
        return new UrlOverrideHostProvider(super.getHostProvider(), (String) getParams());
    }

    protected Result buildResult(Response response) {
        return getOkResult(response);
    }

    // Uses the given URL as base, delegating everything else
    static class UrlOverrideHostProvider implements ApiEnvironment {
        private final ApiEnvironment delegate;
        private final String url;

        private UrlOverrideHostProvider(ApiEnvironment delegate, String url) {
            this.url = url;
            this.delegate = delegate;
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            // Parsed anew on each call, so every request gets a fresh builder based on the full
            // URL, including any path and query it already has.
            return Uri.parse(url).buildUpon();
        }

        @Override
        public String getUserAgent() {
            return delegate.getUserAgent();
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder urlBuilder) {
            delegate.getPlatformSpecificParams(urlBuilder);
        }

        @Override
        public void sign(Uri.Builder urlBuilder, SignatureProvider signatureProvider) {
            delegate.sign(urlBuilder, signatureProvider);
        }
    }

}
