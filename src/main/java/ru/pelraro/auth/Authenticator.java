package ru.pelraro.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.registration.ui.DoregistrationActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.OauthParams;

/**
 * The library's account authenticator, which AccountManager reaches through AuthenticationService.
 * Each account is signed in by the strategy of its Type: the OAuth screen's intent while there is
 * no code or password yet, else the exchange with the mail server. A new account is added with its
 * Type in the user data "type".
 */
@LogConfig(logLevel = Level.V, logTag = "Authenticator")
public class Authenticator extends AbstractAccountAuthenticator {
    private static final Log LOG = Log.getLog(Authenticator.class);

    public static final String KEY_TYPE = "type";
    static final String GOOGLE_AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    static final String OUTLOOK_AUTH_URL = "https://login.live.com/oauth20_authorize.srf";

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        final Type type = options.containsKey(KEY_TYPE) ? Type.valueOf(options.getString(KEY_TYPE)) : Type.DEFAULT;
        final String login = options.getString(AccountManager.KEY_ACCOUNT_NAME);
        if (type == Type.DEFAULT && (login == null || getPassword(options) == null)) {
            return getLoginActivityResult(response, accountType);
        }
        final MailAccount mailAccount = new MailAccount(login, accountType);
        final Bundle result = getStrategy(type, new RegistrationVisitor(response, mailAccount, options)).authenticate(mContext, mailAccount, options);
        final String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
        if (name != null) {
            final Account account = new Account(name, accountType);
            final AccountManager accountManager = AccountManager.get(mContext);
            accountManager.addAccountExplicitly(account, result.getString(AccountManager.KEY_PASSWORD), null);
            accountManager.setUserData(account, KEY_TYPE, type.toString());
            result.remove(AccountManager.KEY_PASSWORD);
        }
        return result;
    }

    /**
     * An outlook account gets the calling app's tokens from the mail server, its own tokens
     * refreshed at Microsoft first; any other account signs in again with its kept password.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) throws NetworkErrorException {
        final Bundle data = new Bundle(options);
        data.putString(AccountManager.KEY_PASSWORD, AccountManager.get(mContext).getPassword(account));
        final String typeName = getAccountManagerWrapper(mContext).getUserData(account, KEY_TYPE);
        final Type type = typeName == null ? Type.DEFAULT : Type.valueOf(typeName);
        final MailAccount mailAccount = new MailAccount(account.name, account.type);
        final AuthStrategy strategy = type == Type.OUTLOOK_OAUTH
                ? new MicrosoftOauth2DirectAccessAuthStrategy(new OutlookOauthParamsProvider())
                : getStrategy(type, new RegistrationVisitor(response, mailAccount, data));
        final Bundle result = strategy.authenticate(mContext, mailAccount, data);
        result.remove(AccountManager.KEY_PASSWORD);
        return result;
    }

    private AuthStrategy getStrategy(Type type, AuthVisitor visitor) {
        switch (type) {
            case OAUTH:
                return Build.VERSION.SDK_INT >= 11
                        ? new GoogleAuthHoneycombStrategy(visitor, new GoogleOauthParamsProvider(), GOOGLE_AUTH_URL)
                        : new GoogleAuthStrategy(visitor, new GoogleOauthParamsProvider(), GOOGLE_AUTH_URL);
            case OUTLOOK_OAUTH:
                return new MicrosoftAuthStrategy(visitor, new OutlookOauthParamsProvider(), OUTLOOK_AUTH_URL);
            default:
                return new LoginAuthStrategy();
        }
    }

    /**
     * The login screen's intent, which answers the response itself.
     */
    private Bundle getLoginActivityResult(AccountAuthenticatorResponse response, String accountType) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, getLoginActivityIntent(mContext.getPackageName())
                .putExtra("mailru_accountType", accountType)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response));
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return getLoginActivityResult(response, account.type);
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return getLoginActivityResult(response, account.type);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The part after the last '@', in lower case; null for a login without one.
     */
    public static String getDomain(String login) {
        if (login == null || login.lastIndexOf('@') < 0) {
            return null;
        }
        return login.substring(login.lastIndexOf('@') + 1).toLowerCase(Locale.US);
    }

    public static AccountManagerWrapper getAccountManagerWrapper(Context context) {
        return new AccountManagerWrapper(context);
    }

    public static String getPassword(Bundle options) {
        return options.getString(AccountManager.KEY_PASSWORD);
    }

    /**
     * The host app's login screen answers this action.
     */
    public static Intent getLoginActivityIntent(String packageName) {
        return new Intent("ru.pelraro.auth.LOGIN").setPackage(packageName);
    }

    /**
     * Whether the device holds a Google account of this name.
     */
    public static boolean isAccountExistsInAccountManager(Context context, String name) {
        for (Account account : getAccountManagerWrapper(context).getAccountsByType("com.google")) {
            if (account.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public enum Type {
        DEFAULT, OAUTH, OUTLOOK_OAUTH;

        /**
         * Google's domains sign in by Google's OAuth, Microsoft's by Outlook's, any other by
         * password.
         */
        public static Type getTypeByDomain(String domain) {
            if (domain == null) {
                return DEFAULT;
            }
            if (domain.equals("gmail.com") || domain.equals("googlemail.com")) {
                return OAUTH;
            }
            final EmailServiceResources.MailServiceResources service = EmailServiceResources.MailServiceResources.fromAccount("@" + domain);
            if (service == EmailServiceResources.MailServiceResources.GOOGLE) {
                return OAUTH;
            }
            return service.isOutlookDomain() ? OUTLOOK_OAUTH : DEFAULT;
        }
    }

    /**
     * The account types of the library's accounts.
     */
    public enum ValidAccountTypes {
        MAIL_RU("ru.pelraro.mail"), MY_COM("ru.pelraro.mycom"), HOTMAIL_COM("ru.pelraro.hotmail"),
        ITALIA_ONLINE("ru.pelraro.italiaonline"), WIRTUALNA_PL("ru.pelraro.wirtualnapl");

        private final String mValue;

        ValidAccountTypes(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        public static ValidAccountTypes getEnumByValue(String value) {
            for (ValidAccountTypes type : values()) {
                if (type.mValue.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Told when the mail server has no account yet for the provider's e-mail.
     */
    public interface AuthVisitor {
        void visit(GoogleOauth2SendAgentRequest request, Bundle result);

        void visit(OutlookOauthSendAgentRequest request, Bundle result);
    }

    /**
     * Sends such a login to the registration of the provider's address (DoregistrationActivity), with
     * the password the sign-in used and the AccountManager response to answer.
     */
    private class RegistrationVisitor implements AuthVisitor {
        private final AccountAuthenticatorResponse mResponse;
        private final MailAccount mAccount;
        private final Bundle mOptions;

        RegistrationVisitor(AccountAuthenticatorResponse response, MailAccount account, Bundle options) {
            mResponse = response;
            mAccount = account;
            mOptions = options;
        }

        @Override
        public void visit(GoogleOauth2SendAgentRequest request, Bundle result) {
            startRegistration(result, "google");
        }

        @Override
        public void visit(OutlookOauthSendAgentRequest request, Bundle result) {
            startRegistration(result, "outlook");
        }

        private void startRegistration(Bundle result, String scheme) {
            result.putParcelable(AccountManager.KEY_INTENT, new Intent(mContext, DoregistrationActivity.class)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, mAccount.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type)
                    .putExtra(AccountManager.KEY_PASSWORD, getPassword(mOptions))
                    .putExtra(DoregistrationActivity.EXTRA_SCHEME, scheme)
                    .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, mResponse));
        }
    }

    /**
     * The domain of a login for the analytics events; nothing is sent for a login without one.
     */
    public static class DomainLogEvaluator {
        private boolean mAbort;

        public String evaluate(String login) {
            final String domain = getDomain(login);
            mAbort = domain == null;
            return domain;
        }

        public boolean abort() {
            return mAbort;
        }
    }

    public static class CredentialsValidator {
        public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;
    }

    /**
     * Google's OAuth client for the WebView flow and the mail server's exchange.
     */
    static class GoogleOauthParamsProvider extends OauthParamsProvider {
        @Override
        public OauthParams getParams(String type, Context context) {
            return new OauthParams.Builder()
                    .clientId("YOUR_GOOGLE_CLIENT_ID")
                    .secretId("YOUR_GOOGLE_SECRET_ID")
                    .redirectUri("http://localhost/oauth2callback")
                    .tokenUrl("https://accounts.google.com/o/oauth2/token")
                    .scope("https://mail.google.com/,email")
                    .build();
        }
    }

    /**
     * Microsoft's OAuth client, likewise.
     */
    static class OutlookOauthParamsProvider extends OauthParamsProvider {
        @Override
        public OauthParams getParams(String type, Context context) {
            return new OauthParams.Builder()
                    .clientId("YOUR_OUTLOOK_CLIENT_ID")
                    .secretId("YOUR_OUTLOOK_SECRET_ID")
                    .redirectUri("https://login.live.com/oauth20_desktop.srf")
                    .tokenUrl("https://login.live.com/oauth20_token.srf")
                    .scope("wl.imap,wl.emails,wl.offline_access")
                    .build();
        }
    }

    /**
     * A login and password, signed in at the mail server.
     */
    static class LoginAuthStrategy extends AuthStrategy {
        @Override
        public Bundle authenticate(Context context, MailAccount account, Bundle options) {
            final String password = getPassword(options);
            return processAuthResponse(context, account, password,
                    AuthorizeTask.authorizeLogin(context, createHostProvider(context, options), account.name, password, options));
        }
    }
}
