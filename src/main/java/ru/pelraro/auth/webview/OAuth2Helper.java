package ru.pelraro.auth.webview;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.CredentialStore;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.util.log.Log;

/**
 * Wraps one authorization-code flow built from the given parameters. Credentials persist in the
 * supplied shared preferences.
 */
class OAuth2Helper {

    private static final Log LOG = Log.getLog(OAuth2Helper.class);
    private final CredentialStore credentialStore;
    /**
     * Shared by every instance of the class, so they are built once per process.
     */
    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    private AuthorizationCodeFlow flow;
    private Oauth2Params oauth2Params;

    // Builds the authorization code flow backed by a shared-preferences credential store.
    OAuth2Helper(SharedPreferences prefs, Oauth2Params oauth2Params) {
        // Assigned before the flow is built, because the flow builder receives this store.
        credentialStore = new SharedPreferencesCredentialStore(prefs);
        this.oauth2Params = oauth2Params;
        flow = new AuthorizationCodeFlow.Builder(
                oauth2Params.getAccessMethod(), HTTP_TRANSPORT, JSON_FACTORY,
            new GenericUrl(oauth2Params.getTokenServerUrl()),
            new ClientParametersAuthentication(oauth2Params.getClientId(), oauth2Params.getSecretId()),
            oauth2Params.getClientId(),
            oauth2Params.getAuthServerUrl())
            .setCredentialStore(credentialStore)
            .build();
    }

    /**
     * Build an authorization-redirect URL to redirect your user to.
     */
    public String getAuthorizationUrl() {
        return flow.newAuthorizationUrl()
                .setRedirectUri(oauth2Params.getRedirectUri())
                .setScopes(convertScopesToString(oauth2Params.getScope()))
                .build();
    }

    /**
     * Exchanges an authorization code for an access token.
     *
     * @param authorizationCode The authorization code received from the callback.
     * @return The token response of the authorization server.
     * @throws java.io.IOException If the token request fails.
     */
    public TokenResponse retrieveAndStoreAccessToken(String authorizationCode) throws IOException {
        // Exchange the code for an access token.
        LOG.i("retrieveAndStoreAccessToken for code " + (authorizationCode != null ? "***" : "null"));
        // Scopes and redirect URI come from the same oauth2Params as the authorization URL. The
        // server expects the redirect URI of both steps to match.
        TokenResponse tokenResponse =
                flow.newTokenRequest(authorizationCode)
                    .setScopes(convertScopesToString(oauth2Params.getScope()))
                    .setRedirectUri(oauth2Params.getRedirectUri())
                    .execute();
        LOG.i("Found tokenResponse :");
        // Only whether a token is present is logged, never its value.
        LOG.i("Access Token : " + (tokenResponse.getAccessToken() != null ? "***" : "null"));
        LOG.i("Refresh Token : " + (tokenResponse.getRefreshToken() != null ? "***" : "null"));
        LOG.i("ClientId():" + flow.getClientId());
        return tokenResponse;
    }

    /**
     * Splits a comma-separated scopes String into a collection of scopes.
     *
     * @param scopes A String of comma-separated scopes
     * @return scopes As a Collection<String> of scopes.
     */
    private Collection<String> convertScopesToString(String scopes) {
        // Splits on commas without trimming. "a,b" gives [a, b], while "a, b" gives [a, " b"]. An
        // empty string gives one empty scope, and trailing empty entries are dropped. Null scopes
        // throw.
        String[] array = scopes.split(",");
        Collection<String> ret = new ArrayList<String>();
        Collections.addAll(ret, array);
        return ret;
    }

    String getRedirectURI() {
        return oauth2Params.getRedirectUri();
    }
}
