package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.OAuthAccessRefresh;
import ru.pelraro.auth.request.OAuthCodeRequestBase;
import ru.pelraro.auth.request.OAuthLoginBase;
import ru.pelraro.auth.request.OutlookOAuthCodeRequest;

import unnamed.ApiEnvironment;
import unnamed.ApiResult;

/**
 * An outlook account: its Microsoft tokens refreshed first (createAuthRefreshCommand), then the
 * new refresh token exchanged at the mail server's oauth2_outlook_token for the app's code.
 */
public class MicrosoftO2AuthStrategy extends ExternalO2AuthStrategy {

    public MicrosoftO2AuthStrategy(OauthParamsProvider paramsProvider) {
        super(paramsProvider);
    }

    @Override
    protected Bundle getRefreshToken(Context context, MailAccount account, Bundle options, String password, O2AuthApp app) throws NetworkErrorException {
        final ApiResult<?> result = AuthorizeTask.wrapWithProgressAndExecute(
                createAuthRefreshCommand(context, account, options, password, app), options);
        if (!(result instanceof ApiResult.NullableResult)) {
            final Bundle response = new Bundle();
            response.putInt(AccountManager.KEY_ERROR_CODE, 22);
            response.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.failed_external_login));
            return response;
        }
        final String refreshToken = ((OAuthLoginBase.Result) result.getData()).getRefreshToken();
        return super.getRefreshToken(context, account, options, refreshToken != null ? refreshToken : password, app);
    }

    @Override
    OAuthCodeRequestBase createCodeRequest(Context context, MailAccount account, String password, O2AuthApp app, Bundle options) {
        return new OutlookOAuthCodeRequest(context, getExternalOauthHostProvider(context),
                app.getOauthParamsProvider().getParams(account.type, context), password,
                getOauthParamsProvider(app).getParams(account.type, context));
    }

    @Override
    protected ApiEnvironment createHostProvider(Context context, Bundle data) {
        return getExternalOauthHostProvider(context);
    }

    protected OAuthAccessRefresh createAuthRefreshCommand(Context context, MailAccount account, Bundle data, String refreshToken, O2AuthApp app) {
        return new OAuthAccessRefresh(context, createHostProvider(context, data),
                getOauthParamsProvider(app).getParams(account.type, context), refreshToken);
    }
}
