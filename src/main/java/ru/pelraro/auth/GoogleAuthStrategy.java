/*
 * Google sign-in by web view and authorization code: getOauthWebViewParams packs the OAuth
 * parameters for the account type into an intent for the login activity, and getAuthRequest later
 * turns the returned code into a request via AuthorizeTask.authGoogleToMail. The inherited
 * authenticate picks between the two by whether options hold a code. Registration demands are
 * handed to the visitor.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.OauthParams;

@LogConfig(logTag = "GoogleAuthStrategy", logLevel = Level.V)
class GoogleAuthStrategy extends ExternalOAuthStrategy {
    private final static Log LOG = Log.getLog(GoogleAuthStrategy.class);

    public GoogleAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider oauthParamsProvider, String authServerUrl) {
        super(visitor, oauthParamsProvider, authServerUrl);
    }

    @Override
    protected AuthorizeRequest getAuthRequest(MailAccount account, Context context, String code, Bundle options) {
        // Parameters are looked up by account type on every call rather than kept.
        final OauthParams params = getOauthParamsProvider().getParams(account.type, context);
        return AuthorizeTask.authGoogleToMail(context, createHostProvider(context, options),
                code, params, options);
    }

    @Override
    public Bundle getOauthWebViewParams(Context context, MailAccount account) {
        final OauthParams params = getOauthParamsProvider().getParams(account.type, context);
        Bundle googleOptions = new Bundle();
        // The outer intent opens this package's login activity; the inner ADD_GOOGLE_ACCOUNT
        // intent, limited to this package by setPackage, rides under
        // login_extra_google_refresh_token. The auth URL is this strategy's authServerUrl, while
        // client id, secret, redirect URI, token URL and scope all come from params.
        googleOptions.putParcelable(AccountManager.KEY_INTENT,
                Authenticator.getLoginActivityIntent(context.getPackageName())
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra("login_extra_google_refresh_token", new Intent("ru.pelraro.auth.ADD_GOOGLE_ACCOUNT")
                                .addCategory(Intent.CATEGORY_DEFAULT)
                                .putExtra("oauth2_login_hint", account.name)
                                .putExtra("oauth2_account_type", account.type)
                                .putExtra("oauth2_client_id", params.getClientId())
                                .putExtra("oauth2_secret_id", params.getSecretId())
                                .putExtra("oauth2_redirect_uri", params.getRedirectUri())
                                .putExtra("oauth2_auth_url", getAuthServerUrl())
                                .putExtra("oauth2_token_url", params.getTokenUrl())
                                .putExtra("oauth2_scope", params.getScope())
                                .setPackage(context.getPackageName())
                        ));
        return googleOptions;
    }

    @Override
    public void onRegisterRequired(AuthorizeRequest request, Bundle options) {
        // The cast requires every request reaching here to be a GoogleOauth2SendAgentRequest; any
        // other AuthorizeRequest throws ClassCastException.
        mVisitor.visit((GoogleOauth2SendAgentRequest) request, options);
    }
}
