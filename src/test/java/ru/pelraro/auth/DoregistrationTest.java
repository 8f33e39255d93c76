package ru.pelraro.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import replacement.ReplacementServer;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostWebView;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import ru.pelraro.auth.webview.GoogleOauth2AccessTokenActivity;
import ru.pelraro.registration.ui.DoregistrationActivity;

/**
 * A Google address that has no mail account yet, signed in through the authenticator as
 * AccountManager calls it: the doregistration screen registers it, then the same sign-in adds it.
 */
@Config(shadows = HostWebView.class)
public class DoregistrationTest extends HostedTest {

    private static final String MAIL = Authenticator.ValidAccountTypes.MAIL_RU.getValue();

    /** Starts the screen with the intent, types the names and presses the button, as a user does. */
    private static DoregistrationActivity register(Intent intent) {
        DoregistrationActivity screen = Robolectric.buildActivity(DoregistrationActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.doreg_first_name)).setText("Nina");
        ((EditText) screen.findViewById(R.id.doreg_last_name)).setText("Brook");
        screen.findViewById(R.id.doreg_button).performClick();
        TextView error = screen.findViewById(R.id.doreg_error);
        Host.waitFor(() -> screen.isFinishing() || error.length() > 0);
        return screen;
    }

    @Test
    public void addressWithNoMailAccountIsRegisteredThenSignedIn() throws Exception {
        ReplacementServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(AuthenticationService.class)
                .create().get().onBind(new Intent("android.accounts.AccountAuthenticator")));
        AuthenticatorTest.Response response = new AuthenticatorTest.Response();
        Bundle options = new Bundle();
        options.putString("type", "OAUTH");
        authenticator.addAccount(response, MAIL, null, null, options);
        Intent oauth = ((Intent) response.result.getParcelable(AccountManager.KEY_INTENT)).getParcelableExtra("login_extra_google_refresh_token");
        Bundle signIn = AuthenticatorTest.signIn(GoogleOauth2AccessTokenActivity.class, oauth, "nina.brook@gmail.com", "aspen4").getExtras();
        signIn.putString("type", "OAUTH");

        // The mail server has no account for the address: the doregistration screen, for it.
        authenticator.addAccount(response, MAIL, null, null, signIn);
        Intent doregistration = response.result.getParcelable(AccountManager.KEY_INTENT);
        DoregistrationActivity screen = register(doregistration);
        assertEquals("Create an account for nina.brook@gmail.com", ((TextView) screen.findViewById(R.id.doreg_email)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("nina.brook@gmail.com", shadowOf(screen).getResultIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(MAIL, response.result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(0, AccountManager.get(screen).getAccountsByType(MAIL).length);

        // The same sign-in now signs the account in.
        authenticator.addAccount(response, MAIL, null, null, signIn);
        assertNotNull(response.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("nina.brook@gmail.com", AccountManager.get(screen).getAccountsByType(MAIL)[0].name);

        // Registered once: the screen again shows the server's answer and stays.
        screen = register(doregistration);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.reg_err_email_already_exists),
                ((TextView) screen.findViewById(R.id.doreg_error)).getText().toString());
    }
}
