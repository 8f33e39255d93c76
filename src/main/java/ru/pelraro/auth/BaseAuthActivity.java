package ru.pelraro.auth;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import ru.pelraro.util.log.Log;

/**
 * Base of the library's sign-in and sign-up screens. A sign-in goes to the library's authenticator
 * through AccountManager, which starts the screen it asks for (the login form, an OAuth page) from
 * this activity; a signed-in account ends the screen with its name and type.
 */
public abstract class BaseAuthActivity extends BaseToolbarActivity {
    private static final Log LOG = Log.getLog(BaseAuthActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getPreferredOrientation());
    }

    protected int getPreferredOrientation() {
        return android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * A root screen has no way back in its bar.
     */
    protected boolean isRootScreen() {
        return false;
    }

    @Override
    protected void initActionBar() {
        if (!isRootScreen()) {
            super.initActionBar();
        }
    }

    /**
     * The login suggestions' settings; none by default, so no suggestions.
     */
    public LoginSuggestFragment.LoginSuggestSettings getSettings() {
        return null;
    }

    public AuthDelegate getAuthDelegate() {
        return new AuthDelegate();
    }

    public void startAuthenticate(String login, String password) {
        startAuthenticate(login, password, Authenticator.Type.getTypeByDomain(Authenticator.getDomain(login)));
    }

    public void startAuthenticate(final String login, final String password, Authenticator.Type type) {
        final Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        options.putString(AccountManager.KEY_PASSWORD, password);
        options.putString(Authenticator.KEY_TYPE, type.toString());
        AccountManager.get(this).addAccount(getAuthDelegate().getAccountType(), null, null, options, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        onAddAccountResult(future, login, password);
                    }
                }, null);
    }

    private void onAddAccountResult(AccountManagerFuture<Bundle> future, String login, String password) {
        final Bundle result;
        try {
            result = future.getResult();
        } catch (Exception e) {
            LOG.e("Sign-in failed", e);
            Toast.makeText(this, ru.pelraro.amigo.R.string.network_error, Toast.LENGTH_LONG).show();
            return;
        }
        if (result.containsKey(AccountManager.KEY_ERROR_CODE)) {
            final String message = result.getString(AccountManager.KEY_ERROR_MESSAGE);
            Toast.makeText(this, message != null ? message
                    : AuthErrors.getErrorMessage(this, login, result.getInt(AccountManager.KEY_ERROR_CODE)), Toast.LENGTH_LONG).show();
        } else if (result.getString(AccountManager.KEY_ACCOUNT_NAME) != null) {
            onAuthSucceeded(result.getString(AccountManager.KEY_ACCOUNT_NAME), password, result);
        }
    }

    public void onAuthSucceeded(String login, String password, Bundle userData) {
        setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, login)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAuthDelegate().getAccountType()));
        finish();
    }

    /**
     * An account already signed in: the screen ends with it.
     */
    public void switchToAccount(String accountName) {
        setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAuthDelegate().getAccountType()));
        finish();
    }

    /**
     * The OAuth accounts sign in on their provider's page.
     */
    protected boolean needWebView(String accountType) {
        return Authenticator.Type.OAUTH.toString().equals(accountType)
                || Authenticator.Type.OUTLOOK_OAUTH.toString().equals(accountType);
    }

    protected void startWebView(String accountType) {
        startAuthenticate(null, null, Authenticator.Type.valueOf(accountType));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * The AccountManager type of the accounts the screen signs in: the library's mail accounts.
     */
    public static class AuthDelegate {
        public String getAccountType() {
            return Authenticator.ValidAccountTypes.MAIL_RU.getValue();
        }
    }
}
