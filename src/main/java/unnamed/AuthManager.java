/*
 * Manages the signed-in account and signs in or out by driving a hidden WebView. The constructor
 * restores a saved account from preferences and checks that the system account store still holds
 * it with a password. login posts the credentials and logout loads a logout URL. Afterwards
 * handleUrl watches the pages the WebView reaches, maps the first one it recognises to success,
 * failure or logout, and reports it through AuthListener. The awaitingResult flag makes sure each
 * request gets only one outcome. AccountInfo wraps a system Account, and AccountActionListener
 * carries row taps from the account list.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Patterns;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

import ru.pelraro.amigo.util.ThisApplication;

public class AuthManager {
    private static AuthManager instance;
    public static String AUTHORISED_VALUE = "AUTHORISED";
    public static String PACKAGE_NAME = "ru.pelraro.mailapp";
    public static String LOGIN_ACTION = "ru" + ".mail" + ".auth.LOGIN";
    public static int STATE_ACTIVE = 1;
    public static int STATE_IDLE = 0;
    public static int STATE_ERROR = 2;
    public static int STATE_LOGOUT = 3;
    private WebView webView;
    private AuthListener callback;
    /**
     * The field initializers run in declaration order, so context must come before userAgent and
     * accountManager, which both read it.
     */
    private Context context = ThisApplication.context;
    private final String userAgent = DeviceInfo.getUserAgent(context);
    public AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    private AccountInfo currentAccount;
    /**
     * The account of the sign-in request in progress; it becomes current only if handleUrl later
     * reports success.
     */
    private AccountInfo pendingAccount;
    /**
     * True from the start of a login or logout request until its first outcome; handleUrl ignores
     * every page while it is false.
     */
    private boolean awaitingResult;

    public AuthManager(){
        String name = AppPreferences.getInstance().getAccountName();
        String type = AppPreferences.getInstance().getAccountType();

        if(name != null && type != null) {
            Account account = new Account(name, type);

            // containsAccount calls getAccounts, which still sees currentAccount as null here, so
            // no entry is marked selected during this check.
            if(containsAccount(account) && accountManager.getPassword(account) != null) {
                currentAccount = new AccountInfo(account, getDisplayName(account));
            } else {
                // A saved account that was removed from the system store or has lost its password
                // clears all three saved preference keys.
                clearAccount();
            }
        }

        webView = new WebView(context);
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Both onPageFinished and onProgressChanged call handleUrl; only the first outcome of a
        // request is acted on.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.debugLog("Auth", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handleUrl(view.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debugLog("Auth", url);
                return false;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.debugLog("Auth", "onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleError();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                DebugLog.debugLog("Auth", "onProgressChanged url = " + view.getUrl() + " progress = " + newProgress);

                // Progress above 10 lets a result be picked up before the page finishes loading;
                // onPageFinished may report the same URL again, which the awaitingResult flag
                // discards.
                if(newProgress > 10) {
                    handleUrl(view.getUrl());
                }
            }
        });
    }

    public static AuthManager getInstance() {
        if(instance == null) {
            instance = new AuthManager();
        }

        return instance;
    }

    public void setCallback(AuthListener callback) {
        this.callback = callback;
    }

    private void handleUrl(String url) {
        if(!awaitingResult) {
            return;
        }

        // The checks run in order and the first match wins. A null URL or the login page means
        // failure, the messages page means success, either logout form means logout, and the
        // secstep path means failure. Any other URL leaves the request waiting.
        if(url == null || url.contains("pelraro.ru/login")) {
            finishAuth(false);
        } else if(url.contains("pelraro.ru/messages")) {
            finishAuth(true);
        } else if(url.contains("pelraro.ru/?from=logout")) {
            handleLogout();
        } else if(url.contains("pelraro.ru//?from=logout")) {
            handleLogout();
        } else if(url.contains("pelraro.ru/cgi-bin/secstep")) {
            finishAuth(false);
        }
    }

    public String getAccountType() {
        return "ru" + ".mail";
    }

    public String getDefaultMode() {
        return "DEFAULT";
    }

    public boolean isLoggedIn() {
        return currentAccount != null;
    }

    /**
     * Persists the account at once; passing null clears the field but leaves the previous saved
     * keys as they were.
     */
    public void setCurrentAccount(AccountInfo acc) {
        currentAccount = acc;
        saveAccount();
    }

    public Account getAccount() {
        // Throws if no account is current, so callers should check isLoggedIn first.
        return currentAccount.getAccount();
    }

    public void clearAccount() {
        currentAccount = null;
        // Setting each key to null stores null, so later reads return null as if the key were
        // unset.
        AppPreferences.getInstance().setAccountName(null);
        AppPreferences.getInstance().setAccountType(null);
        AppPreferences.getInstance().setAccountToken(null);
    }

    private void saveAccount() {
        if(currentAccount != null) {
            AppPreferences.getInstance().setAccountName(currentAccount.getEmail());
            AppPreferences.getInstance().setAccountType(currentAccount.getAccountType());
            AppPreferences.getInstance().setAccountToken(currentAccount.getAvatarUrl());
        }
    }

    public ArrayList<AccountInfo> getAccounts() {
        // The returned list is rebuilt on each call, with the entry matching the current account
        // marked as selected.
        Account[] accounts = accountManager.getAccountsByType("ru.pelraro");
        ArrayList<AccountInfo> result = new ArrayList<AccountInfo>();

        for(int i = 0; i < accounts.length; i++) {
            AccountInfo acc = new AccountInfo(accounts[i], getDisplayName(accounts[i]));

            if(acc.isSameAccount(currentAccount)) {
                acc.setSelected(true);
            }

            result.add(acc);
        }

        return result;
    }

    public boolean containsAccount(Account account) {
        boolean result = false;

        ArrayList<AccountInfo> accounts = getAccounts();

        for(int i = 0; i < accounts.size(); i++) {
            // Matching uses Account.equals, so both the name and the type must be equal.
            if(accounts.get(i).getAccount().equals(account)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public String getDisplayName(Account account) {
        String firstName = accountManager.getUserData(account, "account_key_first_name");
        String lastName = accountManager.getUserData(account, "account_key_last_name");

        // Returns null only when both parts are missing; otherwise a missing part becomes empty. A
        // first name with no last name therefore gives the name followed by a single space.
        if(firstName == null && lastName == null) {
            return null;
        } else {
            if(firstName == null) {
                firstName = "";
            }

            if(lastName == null) {
                lastName = "";
            }

            return firstName + " " + lastName;
        }
    }

    public void removeAccount(AccountInfo acc) {
        // The mark value is only logged; the account is removed whatever it holds.
        String markValue = accountManager.getUserData(acc.getAccount(),"mark_to_remove");
        DebugLog.debugLog("Auth", "markValue = " + markValue);
        DebugLog.debugLog("Auth", "markValue = " + "remove_it".equals(markValue));

        // Null callback and handler mean the removal runs without reporting back here.
        accountManager.removeAccount(acc.getAccount(), null, null);
    }

    public void login(AccountInfo acc) {
        if(callback != null) {
            // Callers are told a request started before the POST goes out, so they can show
            // progress.
            callback.onLoginStarted();
        }

        startLogin(acc);
    }

    private void startLogin(AccountInfo acc) {
        // Both values are form-encoded so that characters such as '&' or '=' in the login or
        // password cannot split the body into extra fields.
        String data = "Login=" + formEncode(acc.getAccount().name) + "&Password=" + formEncode(accountManager.getPassword(acc.getAccount()));
        this.pendingAccount = acc;

        // The flag and the resumed timers must be in place before postUrl, because a terminal page
        // arriving before them would be ignored.
        awaitingResult = true;
        webView.resumeTimers();
        webView.postUrl("https://auth.pelraro.ru/cgi-bin/auth", EncodingUtils.getBytes(data, "UTF-8"));

        AnalyticsTracker.getInstance().sendGaAuthWebview();
        AnalyticsTracker.getInstance().sendFlurryAuthWebview();
    }

    private static String formEncode(String value) {
        if(value == null) {
            return null;
        }

        try {
            // Every Java platform must support UTF-8, so the checked exception is only rethrown
            // unchecked.
            return URLEncoder.encode(value, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private void finishAuth(boolean success) {
        // Cleared first, so the second handleUrl call for the same page returns early and the
        // outcome is reported once.
        awaitingResult = false;

        if(success) {
            setCurrentAccount(pendingAccount);
        } else {
            clearAccount();
        }

        if(callback != null) {
            // onStateReset always comes before the specific outcome callback, here and in the
            // logout and error paths.
            callback.onStateReset();

            if(success) {
                callback.onAuthSuccess();
            } else {
                callback.onAuthFailure();
            }
        }

        webView.stopLoading();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
        // one, until the next request resumes them.
        webView.pauseTimers();
    }

    private void handleLogout() {
        awaitingResult = false;
        clearAccount();

        if(callback != null) {
            callback.onStateReset();
            callback.onLogout();
        }

        webView.stopLoading();
        webView.pauseTimers();
    }

    public void handleError() {
        awaitingResult = false;

        if(callback != null) {
            callback.onStateReset();
            callback.onAuthError();
        }

        webView.stopLoading();
        webView.pauseTimers();
    }

    public void logout(AccountInfo acc) {
        // Only the current account can be logged out; for any other account the call does nothing
        // and no callback fires.
        if(acc.isSameAccount(currentAccount)) {
            if(callback != null) {
                callback.onLoginStarted();
            }

            AnalyticsTracker.getInstance().sendGaAuthLogout();
            AnalyticsTracker.getInstance().sendFlurryAuthLogout();

            awaitingResult = true;
            webView.resumeTimers();
            // The outcome arrives through handleUrl: a logout page calls handleLogout, and the
            // login page counts as a failed sign-in.
            webView.loadUrl("https://auth.pelraro.ru/cgi-bin/logout?Login=" + acc.getEmail());
        }
    }

    public static boolean isValidEmail(String target) {
        // Throws on a null argument, because the matcher needs a non-null input.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public void launchAccountPicker(Activity activity) {
        Intent intent = createPickerIntent(activity);

        if(intent != null) {
            // The chosen account comes back to the activity's onActivityResult with request code
            // 78.
            activity.startActivityForResult(intent, 78);
        }
    }

    public Intent createPickerIntent(Activity context) {
        Intent pickAccountIntent = new Intent(LOGIN_ACTION);
        pickAccountIntent.setPackage(PACKAGE_NAME);

        // Returns null when no installed activity in that package handles the login action, so
        // launchAccountPicker does nothing.
        if(pickAccountIntent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }

        return pickAccountIntent;
    }

    /**
     * Holds display data for one system account; its email and type come straight from the wrapped
     * Account.
     */
    public static class AccountInfo {
        private String avatarUrl;
        private String displayName;
        private String PICTURE_URL_FORMAT = "https://filin.pelraro.ru/pic?width=%d&height=%d&email=%s";
        private int avatarWidth = 45;
        private int avatarHeight = 45;
        private String avatarBase64 = null;
        private boolean loaded = false;
        private boolean selected = false;
        private Account account;

        public AccountInfo(Account account, String displayName) {
            this.account = account;
            this.displayName = displayName;
            buildAvatarUrl();
        }

        public Account getAccount() {
            return account;
        }

        public String getEmail() {
            return account.name;
        }

        public String getAccountType() {
            return account.type;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Bitmap getAvatar() {
            // Returns null when there is no stored Base64 data, or when the decoded bytes are not
            // an image BitmapFactory can read.
            Bitmap bmp = null;

            if(avatarBase64 != null) {
                byte[] decodedString = Base64.decode(avatarBase64, Base64.DEFAULT);
                bmp = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            }

            return bmp;
        }

        private void buildAvatarUrl() {
            // Builds the picture URL once, in the constructor, from the fixed 45 by 45 size and
            // the account name, which is inserted without encoding.
            avatarUrl = String.format(PICTURE_URL_FORMAT, avatarWidth, avatarHeight, account.name);
        }

        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public boolean isSameAccount(AccountInfo acc) {
            // Safe with a null argument, which counts as a different account; otherwise both the
            // email and the type must be equal.
            return acc != null && getEmail().equals(acc.getEmail()) && getAccountType().equals(acc.getAccountType());
        }
    }

    public interface AuthListener {
        public void onAuthSuccess();

        public void onAuthFailure();

        public void onLogout();

        public void onAuthError();

        public void onLoginStarted();

        public void onStateReset();
    }

    public interface AccountActionListener {
        public void onAccountClick(AuthManager.AccountInfo acc);

        public void onRemoveClick(AuthManager.AccountInfo acc);

        public void onLoginClick(AuthManager.AccountInfo acc);
    }
}
