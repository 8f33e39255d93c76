/*
 * Outlook-specific OAuth strategy. The parameters for an account's type come from the inherited
 * params provider and feed two things: the login web view setup and the authorization request that
 * exchanges a code. getOauthWebViewParams packs a login activity intent that nests a second intent
 * carrying the OAuth fields. onRegisterRequired hands a follow-up request back to the visitor.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.util.log.Log;

import unnamed.OauthParams;

class MicrosoftAuthStrategy extends ExternalOAuthStrategy {

    private static final Log LOG = Log.getLog(MicrosoftAuthStrategy.class);

    public MicrosoftAuthStrategy(Authenticator.AuthVisitor visitor, OauthParamsProvider authApi, String authServerUrl) {
        super(visitor, authApi, authServerUrl);
    }

    @Override
    protected AuthorizeRequest getAuthRequest(MailAccount account, Context context, String code, Bundle data) {
        OauthParams outlookParams = getOauthParamsProvider().getParams(account.type, context);
        // Builds a fresh host provider from data for each request and passes the received code
        // along with the looked-up params.
        return AuthorizeTask.authOutlookToMail(context, createHostProvider(context, data), code, outlookParams, data);
    }

    @Override
    public Bundle getOauthWebViewParams(Context context, MailAccount account) {
        OauthParams outlookParams = getOauthParamsProvider().getParams(account.type, context);
        Bundle result = new Bundle();
        // The outer intent targets the login activity and carries the account name. The nested
        // intent is limited to this app's package by setPackage and carries the client, secret,
        // redirect, token URL and scope. Its auth URL comes from the strategy's configured server
        // rather than from the params.
        result.putParcelable(
                "intent",
                Authenticator.getLoginActivityIntent(context.getPackageName())
                        .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                        .putExtra("login_extra_outlook_refresh_token",
                                new Intent("ru.pelraro.auth.ADD_OUTLOOK_ACCOUNT")
                                        .putExtra("oauth2_account_type", account.type)
                                        .putExtra("oauth2_client_id", outlookParams.getClientId())
                                        .putExtra("oauth2_secret_id", outlookParams.getSecretId())
                                        .putExtra("oauth2_redirect_uri", outlookParams.getRedirectUri())
                                        .putExtra("oauth2_auth_url", getAuthServerUrl())
                                        .putExtra("oauth2_token_url", outlookParams.getTokenUrl())
                                        .putExtra("oauth2_scope", outlookParams.getScope())
                                        .setPackage(context.getPackageName())
                        ));
        return result;
    }

    @Override
    public void onRegisterRequired(AuthorizeRequest authorizeTask, Bundle data) {
        // The cast requires the request passed here to be an OutlookOauthSendAgentRequest; any
        // other type throws ClassCastException.
        mVisitor.visit((OutlookOauthSendAgentRequest) authorizeTask, data);
    }
}
