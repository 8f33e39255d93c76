package unnamed;

import android.net.Uri;

/**
 * Provides the base URL, user agent and request signing for API calls
 */
public interface ApiEnvironment {

    /**
     * Adds signing to the builder, using the signature taken from signatureProvider.
     */
    void sign(Uri.Builder builder, ApiEnvironment.SignatureProvider signatureProvider);

    Uri.Builder getUrlBuilder();

    String getUserAgent();

    void getPlatformSpecificParams(Uri.Builder builder);

    interface SignatureProvider {
        String getSignature();
    }
}
