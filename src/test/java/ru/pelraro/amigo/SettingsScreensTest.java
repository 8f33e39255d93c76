package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import replacement.ReplacementServer;
import ru.pelraro.amigo.authorization.AccountsActivity;
import ru.pelraro.amigo.settings.GeolocationSitesActivity;
import ru.pelraro.amigo.settings.OAuthActivity;
import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import unnamed.AppPreferences;
import unnamed.AuthManager;
import unnamed.MenuItem2;
import unnamed.PermissionTable;

/**
 * The settings and account screens of the main menu, each opened from the started browser as a user
 * does. The auth host and the feed host are the server replacement's; the pages the app signs in
 * through are loaded by the host's WebView (HostWebView).
 */
@Config(shadows = HostWebView.class)
public class SettingsScreensTest extends HostedTest {

    @Before
    public void serve() {
        ReplacementServer.start();
    }

    /** The text size is kept in the application's static field, which would outlive the test. */
    @After
    public void forgetTheTextSize() {
        ThisApplication.setTextSize(null);
    }

    private static WebView page(MainActivity main) {
        return main.tabs.getCurrentTab().fragment.webView;
    }

    /** Opens the main menu if it is closed and brings its row with this title into view. */
    static View menuRow(MainActivity main, int title) {
        if (main.menu.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.menu_button).performClick();
        }
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        String text = main.getString(title);
        for (int position = 0; position < menu.getCount(); position++) {
            if (text.equals(((MenuItem2) menu.getItemAtPosition(position)).getTitle())) {
                menu.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return menu.getChildAt(position - menu.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** Opens the main menu if it is closed and brings its login row (LoginPanel) into view. */
    static View menuLoginRow(MainActivity main) {
        if (main.menu.getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.menu_button).performClick();
        }
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        for (int position = 0; position < menu.getCount(); position++) {
            if (((MenuItem2) menu.getItemAtPosition(position)).getViewType() == MenuItem2.ACTION_AUTH_VIEW) {
                menu.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return menu.getChildAt(position - menu.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no login row in the menu");
    }

    /** The start page feed's login row (LoginPanel) brought into view, or null when the feed shows none. */
    private static View feedLoginRow(MainActivity main) {
        ListView feed = (ListView) main.findViewById(R.id.home);
        for (int position = 0; position < feed.getCount(); position++) {
            // FeedAdapter's view type of the login row.
            if (feed.getAdapter().getItemViewType(position) == 1) {
                feed.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return feed.getChildAt(position - feed.getFirstVisiblePosition());
            }
        }
        return null;
    }

    /**
     * The provider's sign-in in OAuthActivity, as the host plays it: the screen asks the feed host for
     * the provider's OAuth URL and loads it; the provider's page redirects with a code, and the screen
     * hands the code back to the browser.
     */
    private static void signInWithProvider(MainActivity main, int requestCode, String provider) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        OAuthActivity oauth = screen(OAuthActivity.class, started.intent);
        Host.waitFor(() -> shadowOf(oauth.webView).getLastLoadedUrl() != null);
        assertEquals("https://feed-api.example/oauth/" + provider, shadowOf(oauth.webView).getLastLoadedUrl());
        assertTrue(HostWebView.browse(oauth.webView).contains("code="));
        assertTrue(shadowOf(oauth).getResultIntent().getStringExtra(OAuthActivity.EXTRA_CODE).length() > 0);
        handBack(main, started, oauth);
        Host.waitFor(() -> AppPreferences.getInstance().getRecommendsLoginType() == LoginExternalType.fromString(provider));
        Host.settle();
    }

    /** Taps the menu's row with this title; the screen it starts for a result. */
    static ShadowActivity.IntentForResult openFromMenu(MainActivity main, int title) {
        menuRow(main, title).findViewById(R.id.container).performClick();
        Host.idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static <T extends Activity> T screen(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started).setup().get();
        Host.idle();
        return screen;
    }

    /** Hands the finished screen's result back to the browser. */
    static void handBack(MainActivity main, ShadowActivity.IntentForResult started, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        Host.idle();
    }

    /** Picks the choice at this index in the dialog on top. */
    static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        Host.idle();
    }

    /** Taps the item with this title in the popup menu on top. */
    static void choosePopupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle()))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String subtitle(View menuRow) {
        return ((TextView) menuRow.findViewById(R.id.subtitle)).getText().toString();
    }

    /** The sites a list of the geolocation screen shows. */
    private static List<String> sites(GeolocationSitesActivity screen, int list) {
        ListView view = (ListView) screen.findViewById(list);
        List<String> sites = new ArrayList<>();
        for (int i = 0; view.getVisibility() == View.VISIBLE && i < view.getChildCount(); i++) {
            sites.add(((TextView) view.getChildAt(i).findViewById(R.id.url)).getText().toString());
        }
        return sites;
    }

    /** A site's question as the page asks it (WebView's geolocation prompt); the answer given, or null while none. */
    private static Boolean[] askLocation(MainActivity main, String origin) {
        Boolean[] answer = new Boolean[1];
        WebChromeClient chrome = shadowOf(page(main)).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String asked, boolean allow, boolean retain) {
                assertEquals(origin, asked);
                answer[0] = allow;
            }
        });
        Host.idle();
        return answer;
    }

    /** An account of the app's type on the device, as the mail app adds it. */
    private static Account deviceAccount(String login, String password, String firstName, String lastName) {
        Account account = new Account(login, "ru.pelraro");
        Bundle names = new Bundle();
        if (firstName != null) {
            names.putString("account_key_first_name", firstName);
        }
        if (lastName != null) {
            names.putString("account_key_last_name", lastName);
        }
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, password, names);
        return account;
    }

    /** The account list's row showing this login. */
    private static View accountRow(AccountsActivity accounts, String login) {
        ListView list = (ListView) accounts.findViewById(R.id.account_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (login.equals(((TextView) list.getChildAt(i).findViewById(R.id.email)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no account row " + login);
    }

    @Test
    public void anAccountSignsInAndOutThroughTheAuthHostAndTheBrowserReloadsItsPage() {
        deviceAccount("anna@pelraro.ru", "rose7", "Anna", "Petrova");
        deviceAccount("boris@pelraro.ru", "birch", null, null);
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");

        // The device's accounts are listed; the right password signs Anna in.
        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.menu_accounts);
        AccountsActivity accounts = screen(AccountsActivity.class, started.intent);
        assertEquals(2, ((ListView) accounts.findViewById(R.id.account_list)).getCount());
        assertEquals(View.GONE, accountRow(accounts, "anna@pelraro.ru").findViewById(R.id.loginButton).getVisibility());
        accountRow(accounts, "anna@pelraro.ru").findViewById(R.id.row).performClick();
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.login_progress).getVisibility());
        assertEquals("https://auth.pelraro.ru/messages/inbox/", HostWebView.browse(HostWebView.lastAsked()));
        assertEquals(AuthManager.STATE_ACTIVE, shadowOf(accounts).getResultIntent().getIntExtra(AuthManager.AUTHORISED_VALUE, -1));
        handBack(main, started, accounts);
        assertEquals(1, shadowOf(page(main)).getReloadInvocations());
        assertTrue(AuthManager.getInstance().isLoggedIn());
        assertEquals("anna@pelraro.ru", AuthManager.getInstance().getAccount().name);

        // Boris's password is not the auth host's: he stays signed out, and the page is left alone.
        started = openFromMenu(main, R.string.menu_accounts);
        accounts = screen(AccountsActivity.class, started.intent);
        accountRow(accounts, "boris@pelraro.ru").findViewById(R.id.row).performClick();
        assertEquals("https://auth.pelraro.ru/login?fail=1", HostWebView.browse(HostWebView.lastAsked()));
        assertEquals(AuthManager.STATE_IDLE, shadowOf(accounts).getResultIntent().getIntExtra(AuthManager.AUTHORISED_VALUE, -1));
        handBack(main, started, accounts);
        assertEquals(1, shadowOf(page(main)).getReloadInvocations());
        assertFalse(AuthManager.getInstance().isLoggedIn());

        // Signed in again, Anna's row offers to sign out, which the auth host does.
        started = openFromMenu(main, R.string.menu_accounts);
        accounts = screen(AccountsActivity.class, started.intent);
        accountRow(accounts, "anna@pelraro.ru").findViewById(R.id.row).performClick();
        HostWebView.browse(HostWebView.lastAsked());
        handBack(main, started, accounts);
        started = openFromMenu(main, R.string.menu_accounts);
        accounts = screen(AccountsActivity.class, started.intent);
        View signOut = accountRow(accounts, "anna@pelraro.ru").findViewById(R.id.loginButton);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        assertEquals("https://auth.pelraro.ru/?from=logout", HostWebView.browse(HostWebView.lastAsked()));
        assertEquals(AuthManager.STATE_LOGOUT, shadowOf(accounts).getResultIntent().getIntExtra(AuthManager.AUTHORISED_VALUE, -1));
        handBack(main, started, accounts);
        assertFalse(AuthManager.getInstance().isLoggedIn());
        assertEquals(3, shadowOf(page(main)).getReloadInvocations());
    }

    @Test
    public void theFeedsLoginRowSignsInWithAProviderAndTheMenusLoginRowShowsItAndSwitchesIt() {
        MainActivity main = Host.startAccepted(null);
        Host.waitFor(() -> main.homeView.documents.size() > 0);
        Host.settle();

        // The feed offers the three providers; VK is picked.
        View feedRow = feedLoginRow(main);
        assertEquals(View.VISIBLE, feedRow.findViewById(R.id.scheme_container).getVisibility());
        feedRow.findViewById(R.id.scheme_logo_vk).performClick();
        signInWithProvider(main, OAuthActivity.REQUEST_VK, "vk");

        // Signed in, the feed drops its login row and the menu's row shows the provider.
        assertNull(feedLoginRow(main));
        View menuRow = menuLoginRow(main);
        assertEquals(View.GONE, menuRow.findViewById(R.id.scheme_container).getVisibility());
        assertEquals(View.VISIBLE, menuRow.findViewById(R.id.login_row).getVisibility());
        assertEquals(main.getString(R.string.login_type_vk), ((TextView) menuRow.findViewById(R.id.title)).getText().toString());

        // The row switches to another provider.
        menuRow.findViewById(R.id.login_row).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.login_type_mail), choice.getListView().getAdapter().getItem(0).toString());
        shadowOf(choice).clickOnItem(0);
        signInWithProvider(main, OAuthActivity.REQUEST_MAIL, "mail");
        menuRow = menuLoginRow(main);
        assertEquals(main.getString(R.string.login_type_mail), ((TextView) menuRow.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theTextSizeChosenInTheMenuIsUsedByThePagesThatLoadThen() {
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");
        assertEquals(100, page(main).getSettings().getTextZoom());
        String[] sizes = main.getResources().getStringArray(R.array.text_size_labels);

        View row = menuRow(main, R.string.menu_text_size);
        assertEquals("Normal", subtitle(row));
        row.findViewById(R.id.container).performClick();
        choose(3);
        assertEquals(sizes[3], subtitle(menuRow(main, R.string.menu_text_size)));
        main.findViewById(R.id.menu_button).performClick();

        main.openUrl("https://example.org/next");
        Host.idle();
        Host.load(page(main), "Next");
        // "Large" is WebSettings.TextSize.LARGER, a text zoom of 150 %.
        assertEquals(150, page(main).getSettings().getTextZoom());
    }

    @Test
    public void theGeolocationChoiceAnswersSitesAndTheSitesScreenListsDeletesAndClearsTheirAnswers() {
        MainActivity main = Host.startAccepted("https://maps.example/");
        Host.load(page(main), "Maps");

        // Ask first (the default): the user answers each site, and the answer is kept.
        Boolean[] maps = askLocation(main, "https://maps.example/");
        assertNull(maps[0]);
        main.findViewById(R.id.iosButtonPrimary).performClick();
        assertTrue(maps[0]);
        askLocation(main, "https://weather.example/");
        main.findViewById(R.id.iosButtonSecondary).performClick();
        askLocation(main, "https://news.example/");
        main.findViewById(R.id.iosButtonPrimary).performClick();

        // Always block: a site not answered yet is refused without a question; the kept answers hold.
        View row = menuRow(main, R.string.menu_geolocation);
        assertEquals("Ask first", subtitle(row));
        row.findViewById(R.id.container).performClick();
        choose(2);
        assertEquals("Always block", subtitle(menuRow(main, R.string.menu_geolocation)));
        assertEquals("GEOLOCATION_PERMISSION_ALWAYS_BLOCK", AppPreferences.getInstance().getGeolocationPermission());
        assertFalse(askLocation(main, "https://shop.example/")[0]);
        assertTrue(askLocation(main, "https://maps.example/")[0]);

        // The sites screen lists the kept answers.
        menuRow(main, R.string.menu_geolocation_sites).findViewById(R.id.container).performClick();
        Host.idle();
        GeolocationSitesActivity screen = screen(GeolocationSitesActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals(List.of("https://maps.example/", "https://news.example/"), sites(screen, R.id.enabled_sites_list));
        assertEquals(List.of("https://weather.example/"), sites(screen, R.id.disabled_sites_list));

        // A row's delete button removes its site, from the list and from the table.
        ListView allowed = (ListView) screen.findViewById(R.id.enabled_sites_list);
        allowed.getChildAt(1).findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("https://maps.example/"), sites(screen, R.id.enabled_sites_list));
        Host.waitFor(() -> permissions(main).size() == 2);

        // The action button's menu clears them all, once confirmed.
        screen.findViewById(R.id.action_bar_action_button).performClick();
        Host.idle();
        choosePopupItem(main.getString(R.string.geo_clear_all));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(View.GONE, allowed.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.disabled_sites_list).getVisibility());
        assertEquals(0, permissions(main).size());
        assertFalse(askLocation(main, "https://maps.example/")[0]);
    }

    private static List<String> permissions(Activity activity) {
        PermissionTable table = new PermissionTable(activity);
        table.open();
        List<String> origins = new ArrayList<>();
        if (table.getAllPermissions() != null) {
            for (PermissionTable.Permission permission : table.getAllPermissions()) {
                origins.add(permission.getOrigin());
            }
        }
        table.close();
        return origins;
    }

    @Test
    public void aboutShowsTheVersionAndYearAndTheFourthLongPressOnTheLogoOpensTheDebugMenu() {
        MainActivity main = Host.startAccepted(null);
        menuRow(main, R.string.about).findViewById(R.id.container).performClick();
        Host.idle();
        AboutActivity about = screen(AboutActivity.class, shadowOf(main).getNextStartedActivity());
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(main.getString(R.string.about_this_program_template, "1.0", year),
                ((TextView) about.findViewById(R.id.textcotent)).getText().toString());

        View logo = about.findViewById(R.id.logotype);
        for (int i = 0; i < 3; i++) {
            logo.performLongClick();
            Host.idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        }
        logo.performLongClick();
        Host.idle();
        choosePopupItem("GCM:onTokenRefresh");
        assertTrue(AppPreferences.getInstance().isGcmInitialized());
    }

    @Test
    public void moreAppsShowsNoAppWallWhileTheAdSdkHasNoAd() {
        MainActivity main = Host.startAccepted("https://example.org/");
        Host.load(page(main), "Example");
        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.label_more_mail_ru);
        MoreMailRuActivity more = screen(MoreMailRuActivity.class, started.intent);
        assertEquals(View.GONE, more.findViewById(R.id.halloween_loading_container).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.ad_container).getVisibility());
        assertEquals(0, ((ViewGroup) more.findViewById(R.id.ad_container)).getChildCount());

        more.onBackPressed();
        handBack(main, started, more);
        assertEquals("https://example.org/", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void anotherAccountComesFromTheMailAppsPickerAndSignsIn() {
        MainActivity main = Host.startAccepted(null);
        ShadowActivity.IntentForResult started = openFromMenu(main, R.string.menu_accounts);
        AccountsActivity accounts = screen(AccountsActivity.class, started.intent);
        // Without the mail app there is no picker to offer.
        assertEquals(View.GONE, accounts.findViewById(R.id.secured_with_oauth5_label).getVisibility());
        accounts.findViewById(R.id.cancel_button).performClick();
        handBack(main, started, accounts);

        // With the mail app installed, "another account" starts its picker.
        Intent login = new Intent(AuthManager.LOGIN_ACTION).setPackage(AuthManager.PACKAGE_NAME);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = AuthManager.PACKAGE_NAME;
        picker.activityInfo.name = AuthManager.PACKAGE_NAME + ".LoginActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(login, picker);
        started = openFromMenu(main, R.string.menu_accounts);
        accounts = screen(AccountsActivity.class, started.intent);
        View other = accounts.findViewById(R.id.secured_with_oauth5_label);
        assertEquals(View.VISIBLE, other.getVisibility());
        other.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(AuthManager.LOGIN_ACTION, pick.intent.getAction());
        assertEquals(78, pick.requestCode);

        // The mail app adds the account the user picks there and names it in its result.
        deviceAccount("boris@pelraro.ru", "oak42", "Boris", null);
        Bundle picked = new Bundle();
        picked.putString(AccountManager.KEY_ACCOUNT_NAME, "boris@pelraro.ru");
        picked.putString(AccountManager.KEY_ACCOUNT_TYPE, "ru.pelraro");
        shadowOf(accounts).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("authorization_result_key", picked));
        assertEquals("https://auth.pelraro.ru/messages/inbox/", HostWebView.browse(HostWebView.lastAsked()));
        handBack(main, started, accounts);
        assertEquals("boris@pelraro.ru", AuthManager.getInstance().getAccount().name);
    }
}
