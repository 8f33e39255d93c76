/*
 * Abstract OAuth2 strategy whose refresh token comes from an external login: getRefreshToken runs
 * the subclass's createCodeRequest under AuthorizeTask's progress wrapper and, on a
 * NullableResult, treats its data as a refresh-token string. That token goes to an OAuthLoginCode
 * request against the "goauth" preference host, and processO2Response builds the account bundle
 * from that requester; any other result gives an error bundle. Token refreshes use the provider
 * passed to the constructor, not the app's.
 */
package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.auth.request.OAuthCodeRequestBase;
import ru.pelraro.auth.request.OAuthLoginCode;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiResult;
import unnamed.PreferenceHostProvider;
import ru.pelraro.amigo.R;

@LogConfig(logTag = "ExternalO2AuthStrategy", logLevel = Level.V)
public abstract class ExternalO2AuthStrategy extends MailO2AuthStrategy {
    private final static Log LOG = Log.getLog(ExternalO2AuthStrategy.class);
    private final OauthParamsProvider mParamsProvider;

    public ExternalO2AuthStrategy(OauthParamsProvider paramsProvider) {
        mParamsProvider = paramsProvider;
    }

    @Override
    protected Bundle getRefreshToken(final Context context, final MailAccount account, final Bundle options, final String password, final O2AuthApp app) throws NetworkErrorException {
        Bundle response;

        final ApiResult result = AuthorizeTask.wrapWithProgressAndExecute(createCodeRequest(context, account, password, app, options), options);
        if (result instanceof ApiResult.NullableResult) {
            final String refreshToken = (String) result.getData();
            // Parameters here come from the app's provider, not from the provider this strategy
            // was built with; so the code goes to the mail server, whatever host the strategy
            // refreshes its provider's tokens at.
            final OAuthLoginCode requester = new OAuthLoginCode(context, getExternalOauthHostProvider(context),
                    app.getOauthParamsProvider().getParams(account.type, context), refreshToken);
            // The returned result is not kept; processO2Response is handed the requester itself.
            AuthorizeTask.wrapWithProgressAndExecute(requester, options);
            response = processO2Response(context, account, options, requester, app);
        } else {
            // Error bundle with the fixed code 22 and the failed_external_login text;
            // processO2Response is not called on this path.
            response = new Bundle();
            response.putInt(AccountManager.KEY_ERROR_CODE, 22);
            response.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.failed_external_login));
        }

        return response;
    }

    abstract OAuthCodeRequestBase createCodeRequest(Context context, MailAccount account, String password, O2AuthApp app, Bundle options);

    @Override
    protected Bundle getLoginOptions() {
        return null;
    }

    /**
     * Ignores app, so refreshes go through this strategy's own provider while the code exchange in
     * getRefreshToken uses the app's.
     */
    @Override
    protected OauthParamsProvider getOauthParamsProvider(O2AuthApp app) {
        return getParamsProvider();
    }

    public OauthParamsProvider getParamsProvider() {
        return mParamsProvider;
    }

    PreferenceHostProvider getExternalOauthHostProvider(Context context) {
        // Built fresh on each call from the "goauth" key and the goauth_default_scheme and
        // goauth_default_host string resources.
        return new PreferenceHostProvider(context, "goauth", R.string.goauth_default_scheme, R.string.goauth_default_host);
    }
}
