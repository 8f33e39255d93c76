/*
 * Abstract two-step OAuth login: authenticate with no password in options returns the subclass's
 * web-view parameters to start sign-in, and a later call carrying the resulting code builds the
 * subclass's AuthorizeRequest and runs it through getAuthBundleBlocking. That method lets
 * processAuthResponse build the bundle, then copies any access token found under
 * "login_extra_access_token" in options into it.
 */
package ru.pelraro.auth;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ExternalOAuthStrategy", logLevel = Level.V)
public abstract class ExternalOAuthStrategy extends AuthStrategy {
    private final static Log LOG = Log.getLog(ExternalOAuthStrategy.class);

    private final OauthParamsProvider mOauthParamsProvider;
    private final String mAuthServerUrl;

    public ExternalOAuthStrategy(final Authenticator.AuthVisitor visitor, OauthParamsProvider oauthParamsProvider, String authServerUrl) {
        super(visitor);
        mOauthParamsProvider = oauthParamsProvider;
        mAuthServerUrl = authServerUrl;
    }

    public String getAuthServerUrl() {
        return mAuthServerUrl;
    }

    public OauthParamsProvider getOauthParamsProvider() {
        return mOauthParamsProvider;
    }

    /**
     * Adds the token only when it is non-empty and returns the same bundle it was given, so a null
     * or empty token leaves the bundle unchanged.
     */
    protected Bundle appendAccessToken(String accessToken, Bundle authBundle) {
        if (!TextUtils.isEmpty(accessToken)) {
            authBundle.putString("login_extra_access_token", accessToken);
        }
        return authBundle;
    }

    @Override
    public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
        // The password slot carries the OAuth code here; null or empty means no code has been
        // obtained yet.
        String code = Authenticator.getPassword(options);
        if (TextUtils.isEmpty(code)) {
            return getOauthWebViewParams(context, account);
        }

        final AuthorizeRequest request = getAuthRequest(account, context, code, options);
        return getAuthBundleBlocking(context, account, options, request);
    }

    protected Bundle getAuthBundleBlocking(Context context, MailAccount account, Bundle options, AuthorizeRequest request) throws NetworkErrorException {
        // Reads the code from options again rather than from the request, so options must still
        // hold it when this runs.
        final Bundle authBundle = processAuthResponse(context, account, Authenticator.getPassword(options), request);
        return appendAccessToken(options.getString("login_extra_access_token"), authBundle);
    }

    public abstract Bundle getOauthWebViewParams(Context context, MailAccount account);

    protected abstract AuthorizeRequest getAuthRequest(MailAccount account, Context context, String code, Bundle options);
}
