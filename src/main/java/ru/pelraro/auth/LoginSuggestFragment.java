/*
 * Shows a sliding sign-in suggestion panel whose candidate comes first from the credentials API
 * and otherwise from device accounts in AccountManager. onCreate builds the API client and
 * request, onStart and onStop connect and disconnect it, and onResume picks the source. The flag
 * suggestWasShown is saved across recreation and keeps a panel from being offered again. Counters
 * in default shared preferences cap both sources at SMART_LOCK_TRY_MAX_COUNT. A chosen account
 * either signs in directly through the host activity or opens AccountManagerPickerActivity, whose
 * reply returns through onActivityResult keyed by the request codes; subclasses supply the
 * settings and the host must implement LoginSuggestInterface.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.NoOpContext;
import ru.pelraro.amigo.R;
import unnamed.TrackerProvider;

@LogConfig(logLevel = Level.D, logTag = "LoginSuggestFragment")
public abstract class LoginSuggestFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<CredentialRequestResult> {
    /**
     * Upper bound shared by the credential-request try counter and the AccountManager show
     * counter: once either stored count reaches 5, that source is skipped.
     */
    public static final int SMART_LOCK_TRY_MAX_COUNT = 5;
    /**
     * Default shared-preferences keys for the two counters; the stored values outlive the fragment
     * and the activity, so the caps keep applying on later screens.
     */
    public static final String KEY_SMART_LOCK_TRY_COUNT = "smart_lock_try_count";
    public static final String KEY_ACCOUNT_MANAGER_SHOW_COUNT = "account_manager_show_time";
    public static final String EXTRA_SETTINGS = "settings";
    public static final String EXT_SUGGEST_WAS_SHOWN = "suggest_was_shown";
    /**
     * Request codes split in onActivityResult: 3467 for the credential chooser resolution, 3468
     * and 3469 for the picker opened from an AccountManager or a credential suggestion.
     */
    public static final int REQUEST_CHOOSE_SMART_LOCK_ACCOUNT = 3467;
    public static final int REQUEST_LOGIN_ACCOUNT_MANAGER_ACCOUNT = 3468;
    public static final int REQUEST_LOGIN_SMART_LOCK_ACCOUNT = 3469;
    public static final int ANIMATION_DURATION = 200;
    private static final Log LOG = Log.getLog(LoginSuggestFragment.class);
    private View mSuggestContainer;
    private View mSuggestView;
    private TextView mAccountName;
    private ImageView mAvatarView;
    private TextView mSuggestTextView;
    private CredentialRequest mCredentialRequest;
    private GoogleApiClient mCredentialsClient;
    /**
     * Set once a panel is shown or a credential result is handled; restored in onCreate from
     * EXT_SUGGEST_WAS_SHOWN so a recreated fragment does not run the lookup again in onResume.
     */
    private boolean suggestWasShown = false;
    private LoginSuggestSettings mSettings;
    /**
     * The close button only hides the panel; it neither sets suggestWasShown nor touches the
     * counters.
     */
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSettings is abstract; a null return fails here before any lifecycle method
        // dereferences mSettings.
        mSettings = getSettings();
        if (mSettings == null) {
            throw new IllegalStateException("don`t use this fragment without Settings");
        }

        if (savedInstanceState != null) {
            suggestWasShown = savedInstanceState.getBoolean(EXT_SUGGEST_WAS_SHOWN);
        }

        // connect() is called in onStart, before onResume can issue a request, and disconnect() in
        // onStop.
        mCredentialsClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        // Asks for stored credentials that may include passwords.
        mCredentialRequest = new CredentialRequest.Builder()
                .setSupportsPasswordLogin(true)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.login_suggest_fragment, container, false);

        mSuggestContainer = result.findViewById(R.id.suggest_container);
        mSuggestView = result.findViewById(R.id.suggest_view);
        mAvatarView = (ImageView) result.findViewById(R.id.image);
        mSuggestTextView = (TextView) mSuggestContainer.findViewById(R.id.text);
        mAccountName = (TextView) mSuggestContainer.findViewById(R.id.username);
        mSuggestContainer.findViewById(R.id.close_button).setOnClickListener(mCloseClickListener);

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        mCredentialsClient.connect();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        LOG.d("onResume, settings= " + mSettings);
        // Already shown or restored as shown: no new lookup, including after rotation or on return
        // from the picker.
        if (suggestWasShown) {
            return;
        }

        // Example: credential source enabled and a stored try count of 4 gives a credential
        // request; a count of 5, or the source disabled, falls through to the AccountManager path.
        if (mSettings.isSmartLockEnabled() && getSmartLockTryCount() < SMART_LOCK_TRY_MAX_COUNT) {
            loadSmartLockCredential();
        } else {
            checkAccountManager();
        }
    }

    public void loadSmartLockCredential() {
        LOG.d("loadSmartLockCredential");
        // The result arrives in onResult on this fragment; the 5-second timeout bounds the wait.
        Auth.CredentialsApi.request(mCredentialsClient, mCredentialRequest)
                .setResultCallback(this, 5, TimeUnit.SECONDS);
    }

    private void checkAccountManager() {

        LOG.d("checkAccountManager,settings= " + mSettings);

        String[] data = getAccountManagerSuggests();
        String from = getLoginSuggestActivity().getFlurryFrom();

        // Source disabled or 5 panels already shown: nothing is displayed and suggestWasShown
        // stays false.
        if (!mSettings.isAccountManagerEnabled()) {
            return;
        }
        if (getAccountManagerSuggestShowCount() >= SMART_LOCK_TRY_MAX_COUNT) {
            return;
        }

        // Several matches give a generic panel without a name and one match names the account;
        // none leaves the flag false, so the next onResume checks again.
        if (data.length > 1) {
            showMultipleAccountSuggest(data, from);
            LOG.d("many account from account manager");
        } else if (data.length == 1) {
            showOnAccountSuggest(data[0], from);
            LOG.d("one account from account manager");
        } else {
            LOG.d("empty account from account manager");
        }
    }

    private void showMultipleAccountSuggest(String[] data, String from) {
        final String text =
                getString(R.string.login_suggest_sign_in_from_am);
        // The generic text may take two lines because the username line is hidden.
        mSuggestTextView.setText(text);
        mSuggestTextView.setMaxLines(2);
        mAccountName.setVisibility(View.GONE);
        getLoginSuggestActivity().loadMultipleAccountAvatar(mAvatarView,
                getResources().getDimensionPixelSize(R.dimen.login_suggest_avatar_size));
        // Clicking offers every matching name to the picker.
        showAccountManagerSuggest(new SignInClickListener(data));
        suggestWasShown = true;

        // Tracking uses the attached activity; when detached, context becomes a NoOpContext and
        // the check below skips the event.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new NoOpContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        // Single is 0 here and 1 in the one-account path; From is the host's getFlurryFrom value,
        // recorded as "null" through String.valueOf when absent.
        params.put("Single", "0");
        params.put("From", String.valueOf(from));
        // events are only tracked while the fragment is attached
        if (!(context instanceof NoOpContext)) {
            TrackerProvider.get(context).track("AccountManager_Panel_View", params);
        }
    }

    private void showOnAccountSuggest(String data, String from) {
        final String text = getString(R.string.login_suggest_sign_in_with);
        mSuggestTextView.setText(text);
        mSuggestTextView.setMaxLines(1);
        mAccountName.setVisibility(View.VISIBLE);
        mAccountName.setText(data);
        getLoginSuggestActivity().
                loadSuggestAvatar(mAvatarView, data,
                        getResources().getDimensionPixelSize(R.dimen.login_suggest_avatar_size));
        showAccountManagerSuggest(new SignInClickListener(new String[]{data}));
        suggestWasShown = true;

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new NoOpContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Single", "1");
        // Domain comes from the evaluator, and the event is dropped when its abort() returns true
        // after evaluating.
        Authenticator.DomainLogEvaluator domainLogEvaluator = new Authenticator.DomainLogEvaluator();
        params.put("Domain", String.valueOf(domainLogEvaluator.evaluate(data)));
        boolean aborted = domainLogEvaluator.abort();
        params.put("From", String.valueOf(from));
        if (!(context instanceof NoOpContext) && !aborted) {
            TrackerProvider.get(context).track("AccountManager_Panel_View", params);
        }
    }

    /**
     * The host activity must implement LoginSuggestInterface, otherwise this cast throws
     * ClassCastException.
     */
    private LoginSuggestInterface getLoginSuggestActivity() {
        return ((LoginSuggestInterface) getActivity());
    }

    /**
     * Keeps, in AccountManager order, each account whose name passes LoginActivity.isValidEmail,
     * whose domain from Authenticator.getDomain is in the configured list, whose type is in the
     * configured types, and which is not already signed in. A null or empty list accepts anything;
     * with types [t1], an account of type t2 is dropped even when its domain matches.
     */
    private String[] getAccountManagerSuggests() {
        List<String> result = new ArrayList<>();
        List<String> domains = mSettings.getDomains();
        List<String> accountTypes = mSettings.getAccountManagerTypes();
        AccountManager accountManager =
                AccountManager.get(getActivity().getApplicationContext());
        for (Account account : accountManager.getAccounts()) {
            final String nameAccount = account.name;
            boolean containMail = LoginActivity.isValidEmail(nameAccount);
            final boolean containMailDomain =
                    domains == null || domains.isEmpty() ||
                            (containMail && domains.contains(Authenticator.getDomain(nameAccount)));
            final boolean containMailAccountType =
                    accountTypes == null || accountTypes.isEmpty() ||
                            accountTypes.contains(account.type);
            final boolean alreadyLoginAccount = hasAccount(nameAccount);
            if (containMail && containMailDomain && containMailAccountType &&
                    !alreadyLoginAccount) {
                result.add(nameAccount);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Delegates to LoginActivity.hasAccount with the account type reported by the host activity.
     */
    private boolean hasAccount(final String accountName) {
        return LoginActivity.hasAccount(getActivity(), accountName,
                getLoginSuggestActivity().getAccountType());
    }

    @Override
    public void onResult(CredentialRequestResult credentialRequestResult) {
        // Late results are ignored once a panel is up or after the fragment left the resumed
        // state; a result that passes sets the flag even when nothing ends up shown.
        if (suggestWasShown || !isResumed()) {
            return;
        }
        suggestWasShown = true;
        Status status = credentialRequestResult.getStatus();
        if (status.isSuccess()) {
            Credential credential = credentialRequestResult.getCredential();
            // A credential for an account already signed in is dropped silently and no try is
            // counted.
            if (!hasAccount(credential.getId())) {
                incrementSmartLockTryCount();
                onCredentialRetrieved(credential);
            }
        } else {
            // On failure, resolveResult may launch the chooser or fall back to the AccountManager
            // panel.
            resolveResult(status);
        }
    }

    /**
     * Every display counts toward KEY_ACCOUNT_MANAGER_SHOW_COUNT.
     */
    private void showAccountManagerSuggest(View.OnClickListener onSignInClickListener) {
        incrementAccountManagerSuggestShowCount();
        mSuggestView.setOnClickListener(onSignInClickListener);
        // Waits for the next draw pass so getMeasuredHeight is known; the container starts one
        // full height below its place and slides up while fading in over 200 ms. The listener
        // removes itself so it runs once, and returning true lets that frame draw.
        mSuggestContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mSuggestContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                mSuggestContainer.setTranslationY(mSuggestContainer.getMeasuredHeight());
                mSuggestContainer.animate()
                        .alpha(1)
                        .translationY(0)
                        .setDuration(ANIMATION_DURATION);
                return true;
            }
        });
    }

    /**
     * Clearing and disabling the click target first means a tap during the exit animation cannot
     * open the picker again.
     */
    private void dismiss() {
        mSuggestView.setOnClickListener(null);
        mSuggestView.setClickable(false);

        // Slides down by its own height and fades to 0 over 200 ms; the views stay in the layout.
        mSuggestContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mSuggestContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                mSuggestContainer.animate()
                        .alpha(0)
                        .translationY(mSuggestContainer.getMeasuredHeight())
                        .setDuration(ANIMATION_DURATION);
                return true;
            }
        });
    }

    /**
     * Logins failing the email pattern only show an error toast. Otherwise a credential with a
     * password whose domain maps to Authenticator.Type.DEFAULT signs in directly, and any other
     * type, or no password, opens the picker with that single login.
     */
    private void onCredentialRetrieved(Credential credential) {
        String userLogin = credential.getId();
        if (validateDomain(userLogin)) {
            Authenticator.Type type = Authenticator.Type
                    .getTypeByDomain(Authenticator.getDomain(userLogin));
            if (credential.getPassword() != null && type == Authenticator.Type.DEFAULT) {
                startAuthenticate(userLogin, credential);
            } else {
                startLoginActivity(new String[]{userLogin}, REQUEST_LOGIN_SMART_LOCK_ACCOUNT);
            }
        } else {
            Toast.makeText(getActivity(), R.string.mapp_err_auth, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the host to be a BaseAuthActivity. The Smartlock_Action event records Success
     * "true" when the sign-in starts, not when it completes.
     */
    private void startAuthenticate(String login, Credential credential) {
        ((BaseAuthActivity) getActivity()).startAuthenticate(login, credential.getPassword());

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new NoOpContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Login");
        params.put("Success", "true");
        Authenticator.DomainLogEvaluator domainLogEvaluator = new Authenticator.DomainLogEvaluator();
        params.put("Domain", String.valueOf(domainLogEvaluator.evaluate(login)));
        boolean aborted = domainLogEvaluator.abort();
        if (!(context instanceof NoOpContext) && !aborted) {
            TrackerProvider.get(context).track("Smartlock_Action", params);
        }
    }

    /**
     * Matches the whole login against the email pattern, not only its domain.
     */
    private boolean validateDomain(String userLogin) {
        return Authenticator.CredentialsValidator.EMAIL_ADDRESS_PATTERN.matcher(userLogin).matches();
    }

    private void startLoginActivity(String[] accounts, int requestCode) {
        Intent intent = new Intent(getActivity(), AccountManagerPickerActivity.class);
        // The picker reads the names from the "accounts" extra; its reply returns through
        // onActivityResult with the given request code.
        intent.putExtra("accounts", accounts);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Counters default to 0 when the key has never been written.
     */
    private int getSmartLockTryCount() {
        int count = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt(KEY_SMART_LOCK_TRY_COUNT, 0);
        LOG.d("getSmartLockTryCount = " + count);
        return count;
    }

    /**
     * Read-then-write with apply(): the disk write is asynchronous, while later reads through the
     * same preferences in this process already see the new value.
     */
    private void incrementSmartLockTryCount() {
        int count = getSmartLockTryCount();
        LOG.d("incrementSmartLockTryCount , from " + count + " to " + (count + 1));
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(KEY_SMART_LOCK_TRY_COUNT, count + 1).apply();
    }

    private int getAccountManagerSuggestShowCount() {
        int count = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getInt(KEY_ACCOUNT_MANAGER_SHOW_COUNT, 0);
        LOG.d("getAccountManagerSuggestShowCount , " + count);
        return count;
    }

    private void incrementAccountManagerSuggestShowCount() {
        int count = getAccountManagerSuggestShowCount();
        LOG.d("incrementAccountManagerSuggestShowCount , from " + count + " to " + (count + 1));
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putInt(KEY_ACCOUNT_MANAGER_SHOW_COUNT, count + 1).apply();
    }

    /**
     * Only RESOLUTION_REQUIRED opens the chooser; any other failure shows the AccountManager panel
     * instead. Protected, so a subclass can change this choice.
     */
    protected void resolveResult(Status status) {
        if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
            startSmartLockDialog(status);
        } else {
            checkAccountManager();
            LOG.e("STATUS: Unsuccessful credential request.");
        }
    }

    private void startSmartLockDialog(Status status) {
        // The try is counted before launching, so a launch that throws SendIntentException still
        // uses one of the 5 tries.
        incrementSmartLockTryCount();
        try {
            status.startResolutionForResult(getActivity(), REQUEST_CHOOSE_SMART_LOCK_ACCOUNT);
        } catch (IntentSender.SendIntentException e) {
            LOG.e("STATUS: Failed to send resolution.", e);
        }

        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new NoOpContext();
        }
        // The dialogue event is sent with no parameters.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (!(context instanceof NoOpContext)) {
            TrackerProvider.get(context).track("Smartlock_Dialogue_View", params);
        }
    }

    /**
     * The connection callbacks only log; no retry or state change follows.
     */
    @Override
    public void onConnected(Bundle bundle) {
        LOG.i("onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        LOG.w("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOG.e("onConnectionFailed");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes this fragment does not own go to the superclass.
        switch (requestCode) {
            case REQUEST_CHOOSE_SMART_LOCK_ACCOUNT:
                onChooseSmartLockResult(resultCode, data);
                break;
            case REQUEST_LOGIN_ACCOUNT_MANAGER_ACCOUNT:
                onLoginResult(resultCode, data, "AccountManager");
                break;
            case REQUEST_LOGIN_SMART_LOCK_ACCOUNT:
                onLoginResult(resultCode, data, "Smartlock");
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag read back in onCreate.
        outState.putBoolean(EXT_SUGGEST_WAS_SHOWN, suggestWasShown);
    }

    private void onLoginResult(int resultCode, Intent data, String flurryFromEvent) {
        // A successful picker login finishes the host with RESULT_OK; the event below is sent
        // afterwards either way.
        if (resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        // An event is sent only when the picker returned a selected_account name, with Success
        // taken from the result code.
        String login = (data == null ? null : data.getStringExtra("selected_account"));

        if (login != null) {
            sendLoginSuggestFinish(flurryFromEvent, login, resultCode == Activity.RESULT_OK);
        }
    }

    private void sendLoginSuggestFinish(String flurryEvent, String userName, boolean success) {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new NoOpContext();
        }
        // The suffix is added to the passed name, so "AccountManager" becomes
        // "AccountManager_Action".
        String eventName = flurryEvent + "_Action";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", "Login");
        Authenticator.DomainLogEvaluator domainLogEvaluator = new Authenticator.DomainLogEvaluator();
        params.put("Domain", String.valueOf(domainLogEvaluator.evaluate(userName)));
        boolean aborted = domainLogEvaluator.abort();
        params.put("Success", String.valueOf(success));

        if (!(context instanceof NoOpContext) && !aborted) {
            TrackerProvider.get(context).track(eventName, params);
        }
    }

    private void onChooseSmartLockResult(int resultCode, Intent data) {
        // On RESULT_OK the chosen credential comes from Credential.EXTRA_KEY and goes through the
        // same email check; the try was already counted when the chooser opened, and hasAccount is
        // not consulted on this path.
        if (resultCode == Activity.RESULT_OK) {
            Credential credential = data
                    .getParcelableExtra(Credential.EXTRA_KEY);
            onCredentialRetrieved(credential);
        } else {
            LOG.e("Credential Read onActivityResult: NOT OK");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mCredentialsClient.disconnect();
    }

    /**
     * Must not return null; onCreate throws IllegalStateException otherwise.
     */
    public abstract LoginSuggestSettings getSettings();

    /**
     * Being Serializable, an implementation can be put in a Bundle or Intent as an extra; null or
     * empty domain and type lists mean no filtering.
     */
    public interface LoginSuggestSettings extends Serializable {
        boolean isSmartLockEnabled();

        boolean isAccountManagerEnabled();

        List<String> getDomains();

        List<String> getAccountManagerTypes();
    }

    public interface FragmentAccessor {
        boolean access();
    }

    public interface LoginSuggestSettingsSelector {
        LoginSuggestSettings getSettings();
    }

    /**
     * Implemented by the host activity: supplies the signed-in account type, the From tracking
     * value, and avatar loading into the panel's ImageView at the given pixel size.
     */
    public interface LoginSuggestInterface {
        String getAccountType();

        String getFlurryFrom();

        void loadMultipleAccountAvatar(final ImageView avatarView, final int dimension);

        void loadSuggestAvatar(final ImageView avatarView,
                               final String accountName,
                               final int dimension);
    }

    /**
     * Base click behaviour hides the panel; subclasses add their action after calling super.
     */
    class AbstractSignInClickListener implements View.OnClickListener {
        private AbstractSignInClickListener() {
        }

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Holds the names offered on click; the panel is dismissed before the picker starts.
     */
    class SignInClickListener extends AbstractSignInClickListener {
        private final String[] mLogins;

        private SignInClickListener(String[] logins) {
            mLogins = logins;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            startLoginActivity(mLogins, REQUEST_LOGIN_ACCOUNT_MANAGER_ACCOUNT);
        }
    }
}
