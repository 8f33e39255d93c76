package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;
import unnamed.AppPreferences;
import unnamed.AuthManager;

/**
 * The rules of the signed-in account (AuthManager) that the accounts screen rests on: the device's
 * accounts of the app's type are listed with the signed-in one marked, the signed-in account is kept
 * across starts while the device still has it, and removing an account takes it off the device.
 */
@Config(shadows = HostWebView.class)
public class AccountsRulesTest extends HostedTest {

    private AccountManager device;

    @Before
    public void accounts() {
        ReplacementServer.start();
        device = AccountManager.get(RuntimeEnvironment.getApplication());
        device.addAccountExplicitly(new Account("anna@pelraro.ru", "ru.pelraro"), "rose7", null);
        device.addAccountExplicitly(new Account("boris@pelraro.ru", "ru.pelraro"), "oak42", null);
        device.addAccountExplicitly(new Account("anna@example.org", "org.example"), "x", null);
    }

    /** The listed accounts, the signed-in one marked with a star. */
    private static List<String> listed() {
        List<String> logins = new ArrayList<>();
        for (AuthManager.AccountInfo account : AuthManager.getInstance().getAccounts()) {
            logins.add(account.getEmail() + (account.isSelected() ? "*" : ""));
        }
        return logins;
    }

    private static void signIn(String login) {
        for (AuthManager.AccountInfo account : AuthManager.getInstance().getAccounts()) {
            if (account.getEmail().equals(login)) {
                AuthManager.getInstance().login(account);
            }
        }
        HostWebView.browse(HostWebView.lastAsked());
    }

    @Test
    public void theSignedInAccountIsMarkedAndKeptAcrossStartsWhileTheDeviceHasIt() {
        assertEquals(List.of("anna@pelraro.ru", "boris@pelraro.ru"), listed());
        signIn("boris@pelraro.ru");
        assertEquals(List.of("anna@pelraro.ru", "boris@pelraro.ru*"), listed());

        Host.freshInstall();
        assertTrue(AuthManager.getInstance().isLoggedIn());
        assertEquals("boris@pelraro.ru", AuthManager.getInstance().getAccount().name);

        device.removeAccountExplicitly(new Account("boris@pelraro.ru", "ru.pelraro"));
        Host.freshInstall();
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertNull(AppPreferences.getInstance().getAccountName());
    }

    @Test
    public void aPasswordWithAmpersandPlusAndPercentSignsIn() {
        device.addAccountExplicitly(new Account("vera@pelraro.ru", "ru.pelraro"), "r&d+5%", null);
        signIn("vera@pelraro.ru");
        assertTrue(AuthManager.getInstance().isLoggedIn());
    }

    @Test
    public void removingAnAccountTakesItOffTheDevice() {
        AuthManager.getInstance().removeAccount(AuthManager.getInstance().getAccounts().get(0));
        Host.idle();
        assertEquals(List.of("boris@pelraro.ru"), listed());
        assertEquals(1, device.getAccountsByType("ru.pelraro").length);
    }
}
