package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.HttpsAuthorizeLoginCommand;
import ru.pelraro.auth.request.OAuthSendAgentCommand;

import unnamed.ApiEnvironment;
import unnamed.ApiResult;
import unnamed.NetworkCommand;
import unnamed.PreferenceHostProvider;

/**
 * One way of signing an account in; gives the bundle AccountManager hands back.
 */
public abstract class AuthStrategy {
    protected final Authenticator.AuthVisitor mVisitor;

    public AuthStrategy() {
        this(null);
    }

    public AuthStrategy(Authenticator.AuthVisitor visitor) {
        mVisitor = visitor;
    }

    public abstract Bundle authenticate(Context context, MailAccount account, Bundle options) throws NetworkErrorException;

    /**
     * A signed-in account gives its name, type, the password it keeps and the mail server's
     * token; a redirect means that the mail server has no such account yet; else the error.
     */
    public Bundle processAuthResponse(Context context, MailAccount account, String password, AuthorizeRequest request) {
        final Bundle bundle = new Bundle();
        final Object result = request.getResult();
        if (NetworkCommand.statusOK(result)) {
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_PASSWORD, password);
            final Object data = ((ApiResult<?>) result).getData();
            if (data instanceof OAuthSendAgentCommand.Result) {
                bundle.putString(AccountManager.KEY_AUTHTOKEN, ((OAuthSendAgentCommand.Result) data).getAccessToken());
            } else if (data instanceof HttpsAuthorizeLoginCommand.Result) {
                bundle.putString(AccountManager.KEY_AUTHTOKEN, ((HttpsAuthorizeLoginCommand.Result) data).getMpopCookie());
            }
        } else if (NetworkCommand.statusRedirect(result)) {
            onRegisterRequired(request, bundle);
        } else if (result instanceof ApiResult.ProtectedDataResult) {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.network_error));
        } else {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.mapp_err_auth));
        }
        return bundle;
    }

    /**
     * The mail server's host, "goauth" in the preferences.
     */
    protected ApiEnvironment createHostProvider(Context context, Bundle options) {
        return new PreferenceHostProvider(context, "goauth", R.string.goauth_default_scheme, R.string.goauth_default_host);
    }

    public void onRegisterRequired(AuthorizeRequest request, Bundle options) {
    }
}
