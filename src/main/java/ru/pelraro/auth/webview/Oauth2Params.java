package ru.pelraro.auth.webview;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;

/**
 * The provider's OAuth client as the WebView flow uses it: where to authorize and to get tokens,
 * the client's id and secret, the redirect address and the scopes (comma-separated).
 */
class Oauth2Params {
    private final String mClientId;
    private final String mSecretId;
    private final String mAuthServerUrl;
    private final String mTokenServerUrl;
    private final String mRedirectUri;
    private final String mScope;

    Oauth2Params(String clientId, String secretId, String authServerUrl, String tokenServerUrl, String redirectUri, String scope) {
        mClientId = clientId;
        mSecretId = secretId;
        mAuthServerUrl = authServerUrl;
        mTokenServerUrl = tokenServerUrl;
        mRedirectUri = redirectUri;
        mScope = scope;
    }

    /**
     * The token goes in the Authorization header of later requests.
     */
    Credential.AccessMethod getAccessMethod() {
        return BearerToken.authorizationHeaderAccessMethod();
    }

    String getClientId() {
        return mClientId;
    }

    String getSecretId() {
        return mSecretId;
    }

    String getAuthServerUrl() {
        return mAuthServerUrl;
    }

    String getTokenServerUrl() {
        return mTokenServerUrl;
    }

    String getRedirectUri() {
        return mRedirectUri;
    }

    String getScope() {
        return mScope;
    }
}
