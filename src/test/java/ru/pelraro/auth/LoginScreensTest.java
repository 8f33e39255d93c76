package ru.pelraro.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.ExampleServiceChooserActivity;
import ru.pelraro.amigo.Host;
import ru.pelraro.amigo.HostedTest;
import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.ProgressLoginCmd;
import ru.pelraro.auth.request.ProgressStep;

/**
 * The library's login screens from their intents: the example's service chooser, the account
 * picker, and the login suggestions of the example's chooser.
 */
public class LoginScreensTest extends HostedTest {

    private final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());

    private static Activity chooser(LoginSuggestFragment.LoginSuggestSettings settings) {
        Activity chooser = Robolectric.buildActivity(ExampleServiceChooserActivity.class,
                new Intent().putExtra(LoginSuggestFragment.EXTRA_SETTINGS, settings)).setup().get();
        Host.settle();
        return chooser;
    }

    private static void tap(ListView view, EmailServiceResources.MailServiceResources service) {
        ListAdapter services = view.getAdapter();
        for (int i = 0; i < services.getCount(); i++) {
            if (services.getItem(i) == service) {
                services.getView(i, null, view).performClick();
                return;
            }
        }
        throw new AssertionError(service + " not shown");
    }

    @Test
    public void chooserSendsEachServiceWhereItsCodeSays() throws Exception {
        Activity chooser = chooser(null);
        ListView view = chooser.findViewById(R.id.email_services);
        ListAdapter services = view.getAdapter();
        // Seven services of xml/authorization_services, at most six rows: the last is "show more".
        assertEquals(6, services.getCount());
        assertNull(services.getItem(5));
        services.getView(5, null, view).performClick();
        assertEquals(7, services.getCount());
        assertEquals(EmailServiceResources.MailServiceResources.OTHER, services.getItem(6));

        tap(view, EmailServiceResources.MailServiceResources.YAHOO);
        Intent login = shadowOf(chooser).getNextStartedActivity();
        assertEquals("ru.pelraro.auth.LOGIN", login.getAction());
        assertEquals("LOGIN_TO_YAHOO_DOMAIN", login.getStringExtra("EMAIL_SERVICE_TYPE"));

        tap(view, EmailServiceResources.MailServiceResources.MYCOM);
        assertEquals(EmailServiceChooserActivity.ACTION_LOGIN_SMS, shadowOf(chooser).getNextStartedActivity().getAction());

        // Outlook, and Google with no Google account on the device: the authenticator's OAuth.
        tap(view, EmailServiceResources.MailServiceResources.OUTLOOK);
        assertEquals("OUTLOOK_OAUTH", shadowOf(accountManager).getNextAddAccountOptions().getString("type"));
        tap(view, EmailServiceResources.MailServiceResources.GOOGLE);
        assertEquals("OAUTH", shadowOf(accountManager).getNextAddAccountOptions().getString("type"));
        shadowOf(accountManager).addAccount(new Account("vera.lind@gmail.com", "com.google"));
        tap(view, EmailServiceResources.MailServiceResources.GOOGLE);
        assertEquals(EmailServiceChooserActivity.ACTION_PICK_GOOGLE, shadowOf(chooser).getNextStartedActivity().getAction());

        chooser.findViewById(R.id.add_account_container).performClick();
        assertEquals("ru.pelraro.auth.REGISTRATION", shadowOf(chooser).getNextStartedActivity().getAction());

        // The login form's progress steps in the dialog; a refused password closes it.
        ProgressLoginCmd login2 = new ProgressLoginCmd();
        ((EmailServiceChooserActivity) chooser).onAuthStarted(login2);
        login2.notifyObservers(ProgressStep.WAITING_SERVER);
        Host.settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertEquals(chooser.getString(R.string.waiting_for_server), message.getText().toString());
        ((EmailServiceChooserActivity) chooser).onAuthFailed();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(chooser.getString(R.string.mapp_err_auth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerLogsTheChosenAccountInAndReturnsIt() {
        String[] accounts = {"vera.lind@gmail.com", "anna@pelraro.ru"};
        Activity picker = Robolectric.buildActivity(AccountManagerPickerActivity.class,
                new Intent().putExtra("accounts", accounts)).setup().get();
        ListView list = picker.findViewById(R.id.google_accounts_list);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        Intent login = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("ru.pelraro.auth.LOGIN", login.getAction());
        assertEquals("anna@pelraro.ru", login.getStringExtra("add_account_login"));
        assertEquals("LOGIN_TO_MAILRU_DOMAIN", login.getStringExtra("EMAIL_SERVICE_TYPE"));
        assertEquals("DEFAULT", login.getStringExtra("mailru_accountType"));

        shadowOf(picker).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("anna@pelraro.ru", shadowOf(picker).getResultIntent().getStringExtra("selected_account"));
    }

    @Test
    public void suggestionOfTheDevicesAccountOpensThePicker() throws Exception {
        shadowOf(accountManager).addAccount(new Account("vera.lind@gmail.com", "com.google"));
        shadowOf(accountManager).addAccount(new Account("Vera", "com.google"));
        // Smart Lock first, which has none saved, then the device's accounts.
        Activity chooser = chooser(new ExampleServiceChooserActivity.Settings(true, true, null, null));
        assertEquals("vera.lind@gmail.com", ((TextView) chooser.findViewById(R.id.username)).getText().toString());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(chooser).getInt(LoginSuggestFragment.KEY_ACCOUNT_MANAGER_SHOW_COUNT, 0));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(chooser).getInt(LoginSuggestFragment.KEY_SMART_LOCK_TRY_COUNT, 0));

        chooser.findViewById(R.id.suggest_view).performClick();
        Intent picker = shadowOf(chooser).getNextStartedActivity();
        assertEquals(AccountManagerPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertArrayEquals(new String[] {"vera.lind@gmail.com"}, picker.getStringArrayExtra("accounts"));
    }

    @Test
    public void suggestionsRules() throws Exception {
        shadowOf(accountManager).addAccount(new Account("vera.lind@gmail.com", "com.google"));
        shadowOf(accountManager).addAccount(new Account("anna@pelraro.ru", "com.google"));
        // An account already signed in, or out of the settings' domains, is not offered.
        shadowOf(accountManager).addAccount(new Account("anna@pelraro.ru", Authenticator.ValidAccountTypes.MAIL_RU.getValue()));
        Activity chooser = chooser(new ExampleServiceChooserActivity.Settings(false, true,
                java.util.Arrays.asList("gmail.com", "pelraro.ru"), java.util.Arrays.asList("com.google")));
        assertEquals("vera.lind@gmail.com", ((TextView) chooser.findViewById(R.id.username)).getText().toString());

        // Shown five times, it is not offered again.
        PreferenceManager.getDefaultSharedPreferences(chooser).edit().putInt(LoginSuggestFragment.KEY_ACCOUNT_MANAGER_SHOW_COUNT, 5).apply();
        chooser = chooser(new ExampleServiceChooserActivity.Settings(true, true, null, null));
        assertEquals("", ((TextView) chooser.findViewById(R.id.username)).getText().toString());
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(chooser).getInt(LoginSuggestFragment.KEY_ACCOUNT_MANAGER_SHOW_COUNT, 0));

        // With both sources off the suggestions leave the screen.
        chooser = chooser(new ExampleServiceChooserActivity.Settings(false, false, null, null));
        assertNull(((ExampleServiceChooserActivity) chooser).getSupportFragmentManager()
                .findFragmentByTag(chooser.getString(R.string.login_suggestions_fragment_tag)));
        assertNotNull(chooser.findViewById(R.id.email_services));
    }
}
