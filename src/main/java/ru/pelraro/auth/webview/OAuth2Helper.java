package ru.pelraro.auth.webview;

import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import ru.pelraro.util.log.Log;

import unnamed.aai;
import unnamed.aaq;
import unnamed.aat;
import unnamed.aba;
import unnamed.zd;
import unnamed.zi;
import unnamed.zl;
import unnamed.zp;
import unnamed.zt;

/**
 * Wraps one authorization-code flow built from the given parameters. Credentials persist in the
 * supplied shared preferences.
 */
class OAuth2Helper {

    private static final Log LOG = Log.getLog(OAuth2Helper.class);
    private final zl credentialStore;
    /**
     * Shared by every instance of the class, so they are built once per process.
     */
    private static final aai HTTP_TRANSPORT = new aaq();
    private static final aat JSON_FACTORY = new aba();
    private zd flow;
    private Oauth2Params oauth2Params;

    // Builds the authorization code flow backed by a shared-preferences credential store.
    OAuth2Helper(SharedPreferences prefs, Oauth2Params oauth2Params) {
        // Assigned before the flow is built, because the flow builder receives this store.
        credentialStore = new SharedPreferencesCredentialStore(prefs);
        this.oauth2Params = oauth2Params;
        flow = new zd.a(
                oauth2Params.getAccessMethod(), HTTP_TRANSPORT, JSON_FACTORY,
            new zt(oauth2Params.getTokenServerUrl()),
            new zi(oauth2Params.getClientId(), oauth2Params.getSecretId()),
            oauth2Params.getClientId(),
            oauth2Params.getAuthServerUrl())
            .a(credentialStore)
            .a();
    }

    /**
     * Build an authorization-redirect URL to redirect your user to.
     */
    public String getAuthorizationUrl() {
        return flow.a()
                .a(oauth2Params.getRedirectUri())
                .b(convertScopesToString(oauth2Params.getScope()))
                .f();
    }

    /**
     * Exchanges an authorization code for an access token.
     *
     * @param authorizationCode The authorization code received from the callback.
     * @return The token response of the authorization server.
     * @throws java.io.IOException If the token request fails.
     */
    public zp retrieveAndStoreAccessToken(String authorizationCode) throws IOException {
        // Exchange the code for an access token.
        LOG.i("retrieveAndStoreAccessToken for code " + (authorizationCode != null ? "***" : "null"));
        // Scopes and redirect URI come from the same oauth2Params as the authorization URL. The
        // server expects the redirect URI of both steps to match.
        zp tokenResponse =
                flow.a(authorizationCode)
                    .a(convertScopesToString(oauth2Params.getScope()))
                    .c(oauth2Params.getRedirectUri())
                    .b();
        LOG.i("Found tokenResponse :");
        // Only whether a token is present is logged, never its value.
        LOG.i("Access Token : " + (tokenResponse.a() != null ? "***" : "null"));
        LOG.i("Refresh Token : " + (tokenResponse.e() != null ? "***" : "null"));
        LOG.i("ClientId():" + flow.b());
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
