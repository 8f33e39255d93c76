package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import replacement.ReplacementServer;
import ru.pelraro.amigo.HostWebView;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import ru.pelraro.auth.webview.GoogleOauth2AccessTokenActivity;
import ru.pelraro.auth.webview.MailSecondStepActivity;
import ru.pelraro.auth.webview.OutlookOauth2AccessTokenActivity;

/**
 * The library's authenticator as AccountManager calls it through AuthenticationService's binder,
 * with the OAuth screens its strategies send the user to, against the OAuth providers' and the
 * mail server's replacements.
 */
@Config(shadows = HostWebView.class)
public class AuthenticatorTest extends HostedTest {

    private static final String MAIL = Authenticator.ValidAccountTypes.MAIL_RU.getValue();
    private IAccountAuthenticator authenticator;
    private AccountManager accountManager;

    @Before
    public void bind() {
        ReplacementServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticationService.class)
                .create().get().onBind(new Intent("android.accounts.AccountAuthenticator")));
        accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    }

    /** What AccountManager gets back for the call. */
    static class Response extends IAccountAuthenticatorResponse.Stub {
        Bundle result;
        String error;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            error = errorCode + " " + errorMessage;
        }
    }

    private Bundle addAccount(Authenticator.Type type, String login, String password) throws Exception {
        return addAccount(type, login, password, new Bundle());
    }

    private Bundle addAccount(Authenticator.Type type, String login, String password, Bundle options) throws Exception {
        options.putString(AccountManager.KEY_ACCOUNT_NAME, login);
        options.putString(AccountManager.KEY_PASSWORD, password);
        options.putString("type", type.toString());
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "ru.pelraro.amigo");
        Response response = new Response();
        authenticator.addAccount(response, MAIL, null, null, options);
        assertNull(response.error);
        return response.result;
    }

    /** Signs in on the OAuth screen that the intent starts; gives the screen's result. */
    static Intent signIn(Class<? extends Activity> screen, Intent intent, String email, String password) {
        assertEquals(screen.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        String signInPage = HostWebView.browse(page);
        page.postUrl(signInPage.substring(0, signInPage.indexOf('?')),
                ("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        HostWebView.browse(page);
        Host.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void outlookAccountFromTheOAuthScreenToTheAppsToken() throws Exception {
        Intent login = addAccount(Authenticator.Type.OUTLOOK_OAUTH, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals("ru.pelraro.auth.LOGIN", login.getAction());
        Intent oauth = login.getParcelableExtra("login_extra_outlook_refresh_token");
        assertEquals("ru.pelraro.auth.ADD_OUTLOOK_ACCOUNT", oauth.getAction());

        Intent result = signIn(OutlookOauth2AccessTokenActivity.class, oauth, "oleg.marsh@outlook.com", "maple8");
        assertEquals("oleg.marsh@outlook.com", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));

        Bundle added = addAccount(Authenticator.Type.OUTLOOK_OAUTH, result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                result.getStringExtra(AccountManager.KEY_PASSWORD));
        assertEquals("oleg.marsh@outlook.com", added.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(added.getString(AccountManager.KEY_AUTHTOKEN));
        Account account = new Account("oleg.marsh@outlook.com", MAIL);
        assertEquals("OUTLOOK_OAUTH", accountManager.getUserData(account, "type"));

        // The cloud app's token: the Outlook tokens refreshed at Microsoft, then the mail server's
        // code for the app exchanged for its token.
        Bundle options = new Bundle();
        options.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "ru.pelraro.cloud");
        Response response = new Response();
        authenticator.getAuthToken(response, account, "o2", options);
        assertNotNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertNull(response.result.getString(AccountManager.KEY_PASSWORD));
    }

    @Test
    public void googleOAuthScreenGivesTheAccountsEmailAndTokens() throws Exception {
        Intent login = addAccount(Authenticator.Type.OAUTH, null, null).getParcelable(AccountManager.KEY_INTENT);
        Intent oauth = login.getParcelableExtra("login_extra_google_refresh_token");
        assertEquals("ru.pelraro.auth.ADD_GOOGLE_ACCOUNT", oauth.getAction());

        Intent result = signIn(GoogleOauth2AccessTokenActivity.class, oauth, "vera.lind@gmail.com", "spruce5");
        assertEquals("vera.lind@gmail.com", result.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(result.getStringExtra("login_extra_access_token"));

        // The login screen hands on the OAuth screen's result.
        Bundle added = addAccount(Authenticator.Type.OAUTH, "vera.lind@gmail.com", result.getStringExtra(AccountManager.KEY_PASSWORD),
                result.getExtras());
        assertEquals("vera.lind@gmail.com", added.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(result.getStringExtra("login_extra_access_token"), added.getString("login_extra_access_token"));
    }

    @Test
    public void refusedTokenOrPasswordGivesTheError() throws Exception {
        Bundle refused = addAccount(Authenticator.Type.OUTLOOK_OAUTH, "oleg.marsh@outlook.com", "no-such-token");
        assertEquals(AccountManager.ERROR_CODE_BAD_AUTHENTICATION, refused.getInt(AccountManager.KEY_ERROR_CODE));
        assertEquals(0, accountManager.getAccountsByType(MAIL).length);

        Bundle wrong = addAccount(Authenticator.Type.DEFAULT, "anna@pelraro.ru", "oak42");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mapp_err_auth), wrong.getString(AccountManager.KEY_ERROR_MESSAGE));
    }

    @Test
    public void loginWithPasswordKeepsTheSecondStepsCookie() throws Exception {
        Intent form = addAccount(Authenticator.Type.DEFAULT, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals("ru.pelraro.auth.LOGIN", form.getAction());

        assertEquals("gleb@pelraro.ru", addAccount(Authenticator.Type.DEFAULT, "gleb@pelraro.ru", "birch3").getString(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(MailSecondStepActivity.PREF_KEY_TSA_COOKIE, null));
        assertEquals(1, accountManager.getAccountsByType(MAIL).length);
    }

    @Test
    public void loginWithPasswordGivesTheMailServersToken() throws Exception {
        addAccount(Authenticator.Type.DEFAULT, "anna@pelraro.ru", "rose7");
        Response response = new Response();
        authenticator.getAuthToken(response, new Account("anna@pelraro.ru", MAIL), null, new Bundle());
        assertNotNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void confirmAndUpdateCredentialsAnswerTheLoginScreen() throws Exception {
        Account account = new Account("anna@pelraro.ru", MAIL);
        Response confirm = new Response();
        authenticator.confirmCredentials(confirm, account, new Bundle());
        Response update = new Response();
        authenticator.updateCredentials(update, account, null, new Bundle());
        for (Response response : new Response[] {confirm, update}) {
            Intent login = response.result.getParcelable(AccountManager.KEY_INTENT);
            assertEquals("ru.pelraro.auth.LOGIN", login.getAction());
            assertEquals(MAIL, login.getStringExtra("mailru_accountType"));
        }
    }

    @Test
    public void googleAccountOfTheDeviceSignsInAgainWithTheTokenItKeeps() throws Exception {
        shadowOf(accountManager).addAccount(new Account("vera.lind@gmail.com", "com.google"));
        Intent login = addAccount(Authenticator.Type.OAUTH, "vera.lind@gmail.com", null).getParcelable(AccountManager.KEY_INTENT);
        Intent result = signIn(GoogleOauth2AccessTokenActivity.class, (Intent) login.getParcelableExtra("login_extra_google_refresh_token"),
                "vera.lind@gmail.com", "spruce5");
        addAccount(Authenticator.Type.OAUTH, "vera.lind@gmail.com", result.getStringExtra(AccountManager.KEY_PASSWORD));
        Response response = new Response();
        authenticator.getAuthToken(response, new Account("vera.lind@gmail.com", MAIL), null, new Bundle());
        assertNotNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void strategiesRules() throws Exception {
        assertEquals(Authenticator.Type.OAUTH, Authenticator.Type.getTypeByDomain("gmail.com"));
        assertEquals(Authenticator.Type.OUTLOOK_OAUTH, Authenticator.Type.getTypeByDomain("hotmail.co.uk"));
        assertEquals(Authenticator.Type.DEFAULT, Authenticator.Type.getTypeByDomain("pelraro.ru"));
        assertEquals(Authenticator.Type.DEFAULT, Authenticator.Type.getTypeByDomain(null));

        // A Google account of the device asks Play services first; without them, and with no
        // store to install them from, the web flow.
        shadowOf(accountManager).addAccount(new Account("vera.lind@gmail.com", "com.google"));
        Intent login = addAccount(Authenticator.Type.OAUTH, "vera.lind@gmail.com", null).getParcelable(AccountManager.KEY_INTENT);
        assertNull(login.getParcelableExtra("LOGIN_EXTRA_NO_PLAY_SERVICES"));
        assertEquals("vera.lind@gmail.com", ((Intent) login.getParcelableExtra("login_extra_google_refresh_token")).getStringExtra("oauth2_login_hint"));

        // The mail server's O2 clients serve only the apps and the account types they know.
        try {
            new MailRuO2Params.CloudOauthParamsProvider().getParams(Authenticator.ValidAccountTypes.MY_COM.getValue(), RuntimeEnvironment.getApplication());
            throw new AssertionError("no O2 client of the cloud app for MY_COM");
        } catch (IllegalArgumentException expected) {
        }
        try {
            O2AuthApp.valueOfPackage("ru.pelraro.amigo");
            throw new AssertionError("no O2 client for this app");
        } catch (IllegalArgumentException expected) {
        }
    }
}
