package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.OAuthLoginBase;
import ru.pelraro.auth.request.OAuthLoginCode;

import unnamed.ApiResult;
import unnamed.NetworkCommand;

/**
 * Gets the mail server's tokens for the app that asks (O2AuthApp, by its package).
 */
public abstract class MailO2AuthStrategy extends AuthStrategy {

    @Override
    public Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException {
        final O2AuthApp app = O2AuthApp.valueOfPackage(options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME));
        return getRefreshToken(context, account, options, Authenticator.getPassword(options), app);
    }

    protected abstract Bundle getRefreshToken(Context context, MailAccount account, Bundle options, String password, O2AuthApp app) throws NetworkErrorException;

    protected abstract Bundle getLoginOptions();

    protected abstract OauthParamsProvider getOauthParamsProvider(O2AuthApp app);

    /**
     * The app's access token, with the strategy's login options; else the failed login.
     */
    protected Bundle processO2Response(Context context, MailAccount account, Bundle options, OAuthLoginCode requester, O2AuthApp app) {
        final Bundle bundle = new Bundle();
        final Object result = requester.getResult();
        if (NetworkCommand.statusOK(result)) {
            final OAuthLoginBase.Result tokens = (OAuthLoginBase.Result) ((ApiResult<?>) result).getData();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, tokens.getAccessToken());
            if (getLoginOptions() != null) {
                bundle.putAll(getLoginOptions());
            }
        } else {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, 22);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.failed_external_login));
        }
        return bundle;
    }
}
