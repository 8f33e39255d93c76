/*
 * Shows a list of mail services and sends the user on to the matching login, registration or
 * account-picker activity, then closes with RESULT_OK once one of them succeeds. On first
 * creation, onCreate may skip the list and start a login straight from intent extras. Otherwise
 * the service list is parsed from an XML resource into an adapter, and each click goes through
 * onServiceClick to an intent built by getLoginActivityIntent or getMyComLoginIntent. Results from
 * child activities come back through onActivityResult, which finishes the chooser, starts the SMS
 * login, or passes the result to the login suggestion fragment. The auth callbacks share
 * mProgressDialog: onAuthStarted creates it, and the error, failure, cancel and onStop paths
 * dismiss it.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.pelraro.auth.request.MailServerParametersRequest;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.widget.EmailServicesView;

import ru.pelraro.amigo.R;
import unnamed.CustomProgressDialog;
import unnamed.EmailServiceAdapter;
import unnamed.NetworkUtils;
import unnamed.NoOpContext;
import unnamed.Observable;
import unnamed.ResourceBitmapDrawable;
import unnamed.TrackerProvider;

@LogConfig(logLevel = Level.D, logTag = "EmailServiceChooserActivity")
public abstract class EmailServiceChooserActivity extends BaseAuthActivity implements EmailServiceChooserCallback, 
    LoginSuggestFragment.LoginSuggestInterface, LoginSuggestFragment.LoginSuggestSettingsSelector, MailLoginFragment.MailAuthFragmentCallback
{
    private static final Log LOG = Log.getLog(EmailServiceChooserActivity.class);

    /**
     * Request codes given to startActivityForResult and compared in onActivityResult, so each must
     * stay distinct. On RESULT_OK, REQUEST_MY_COM_TUTORIAL starts the SMS login and the other four
     * finish the chooser.
     */
    public static final int REQUEST_SELECT_GOOGLE_ACCOUNT_FROM_CHOOSER = 3465;
    public static final int REQUEST_ADD_ACCOUNT_FROM_CHOOSER = 3463;
    public static final int REQUEST_ADD_NEW_MYCOM = 3464;
    public static final int REQUEST_MY_COM_TUTORIAL = 135;
    public static final int REQUEST_ADD_NEW_MAILRU_ACCOUNT = 3466;
    public static final String LOGIN_SUGGESTS_FRAGMENT_TAG = "suggest_fragment";
    public static final String ACTION_LOGIN_SMS = "com.my.auth.LOGIN_SMS";
    public static final String ACTION_PICK_GOOGLE = "com.my.auth.PICK_GOOGLE_ACCOUNT";
    public static final String CONTENT_NOT_FOUND_EVENT = "Config_content_not_found_event";
    public static final String PREF_KEY_SHOW_MYCOM_SERVICE_TUTORIAL = "tutorial_my_com_service";

    /**
     * Null until the first onAuthStarted and replaced on each later one, which is why
     * dismissProgress checks for null.
     */
    private CustomProgressDialog mProgressDialog;

    @Override
    protected int getPreferredOrientation()
    {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected boolean isRootScreen()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Routing from extras runs only on first creation; after recreation the bundle is
        // non-null, so the child login activity is not started a second time.
        if (savedInstanceState == null)
        {
            final String serviceName = getIntent().getStringExtra("EMAIL_SERVICE_TYPE");
            final String accountType = getIntent().getStringExtra("mailru_accountType");
            final String login = getIntent().getStringExtra("add_account_login");
            final boolean registerNewMyCom = getIntent().getBooleanExtra("REGISTER_NEW_MYCOM_ACCOUNT", false);
            final boolean skipLoginActivity = getIntent().getBooleanExtra("skip_service_chooser", false);

            // A direct login needs a service name plus either a login or the skip flag. For
            // example, serviceName "X" with login null and skip false falls through to the
            // branches below, and the chooser stays open.
            if (serviceName != null && (login != null || skipLoginActivity))
                requestAddAccount(serviceName, accountType, login);
            else
            {
                // When needWebView agrees, OAUTH goes to loginGoogle and any other type goes to
                // startWebView. Otherwise a non-null account type opens the LOGIN_TO_OTHER_DOMAIN
                // login, and registerNewMyCom counts only when no account type was given.
                if (needWebView(accountType))
                {
                    if (accountType.equals(Authenticator.Type.OAUTH.toString()))
                        loginGoogle();
                    else
                        startWebView(accountType);
                }
                else
                {
                    if (accountType != null)
                    {
                        requestAddAccount("LOGIN_TO_OTHER_DOMAIN");
                    }
                    else if (registerNewMyCom)
                    {
                        startRegistrationActivity();
                    }
                }
            }
        }

        // The layout with login suggests is used only when getSettings() is non-null, so the views
        // looked up below must exist in both layouts.
        setContentView(getSettings() == null ? R.layout.email_service_chooser_activity : R.layout.email_service_chooser_activity_with_login_suggests);

        initActionBar();

        EmailServicesView emailServicesView = ((EmailServicesView)findViewById(R.id.email_services));

        // The adapter receives this activity as its EmailServiceChooserCallback, so taps on a
        // service arrive in onServiceClick(service, position).
        emailServicesView.setAdapter(new EmailServiceAdapter(parse(getServicesResource()), this));

        // mRegBtnClickListener is set by a field initializer, so it already exists when onCreate
        // runs.
        findViewById(R.id.add_account_container).setOnClickListener(mRegBtnClickListener);

        ((ImageView) findViewById(R.id.picture_background)).setImageDrawable(ResourceBitmapDrawable.create(EmailServiceChooserActivity.this));

        Map<String, String> event = new LinkedHashMap<>();
        // Tracking is skipped when this instance is a NoOpContext; the same check guards every
        // tracker call in this class.
        if (!((Object) this instanceof NoOpContext))
        {
            TrackerProvider.get(this).track("Login_View", event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        Map<String, String> event = new LinkedHashMap<>();
        if (!((Object) this instanceof NoOpContext))
        {
            TrackerProvider.get(this).track("Login_View", event);
        }
    }

    /**
     * Subclasses may override this to show another list. Each service element's name attribute
     * must match a MailServiceResources constant.
     */
    protected int getServicesResource()
    {
        return R.xml.authorization_services;
    }

    protected void addLoginSuggestFragment(LoginSuggestFragment.LoginSuggestSettings lss)
    {
        // The accessor wraps whatever fragment is registered under the suggestions tag, which may
        // be null, and access() runs right away.
        getAccountsAndSmartLockSuggestsAccessor(lss).access();

        Map<String, String> event = new LinkedHashMap<>();
        // evaluate always returns "Config_content_is_empty", and abort() reports whether lss was
        // non-null. So the error event is tracked only when lss is null; any settings object means
        // nothing is tracked.
        ConfigContentEvaluator configContentEvaluator = new ConfigContentEvaluator();
        event.put("service_chooser", String.valueOf(configContentEvaluator.evaluate(lss)));
        boolean done = configContentEvaluator.abort();
        if (!((Object) this instanceof NoOpContext) && !done)
        {
            TrackerProvider.get(this).track("Config_content_not_found_event_Error", event);
        }
    }

    private String getSmartLockFragmentTag()
    {
        return getString(R.string.login_suggestions_fragment_tag);
    }

    protected LoginSuggestFragment.FragmentAccessor getAccountsAndSmartLockSuggestsAccessor(LoginSuggestFragment.LoginSuggestSettings lss)
    {
        String fragmentTag = getSmartLockFragmentTag();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        return new LoginSuggestFragmentAccessor(fragment, lss);
    }

    private List<EmailServiceResources.MailServiceResources> parse(int resources)
    {
        List<EmailServiceResources.MailServiceResources> result = new ArrayList<>();
        // Walks the whole resource with the pull parser. Each START_TAG named service adds one
        // constant in document order, and next() skips every other event until END_DOCUMENT.
        XmlResourceParser xmp = getResources().getXml(resources);
        try
        {
            while (true)
            {
                if (xmp.getEventType() == XmlPullParser.END_DOCUMENT)
                    break;

                if (xmp.getEventType() == XmlPullParser.START_TAG)
                {
                    String name = xmp.getName();
                    LOG.d("tag name = " + name);
                    if (name.equals("service"))
                    {
                        // valueOf throws IllegalArgumentException for a name with no matching
                        // constant; a missing attribute gives null, which makes it throw
                        // NullPointerException.
                        result.add(EmailServiceResources.MailServiceResources.valueOf(xmp.getAttributeValue(null, "name")));
                    }
                }
                xmp.next();
            }
        }
        catch (XmlPullParserException e)
        {
            // A parse or read error is only printed; the services collected before it are still
            // returned, and the parser is closed.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        xmp.close();
        return result;
    }

    @Override
    public void onServiceClick(EmailServiceResources.MailServiceResources service, int position)
    {
        onServiceClick(service);
    }

    private void onServiceClick(EmailServiceResources.MailServiceResources service)
    {
        // The isOutlookDomain check runs before the switch, so such a service always goes to
        // loginOutlook, even if a case below would match it.
        if(service.isOutlookDomain())
        {
            loginOutlook();
        }
        else
        {
            switch (service)
            {
                case MYCOM:
                {
                    loginMyCom();
                    break;
                }

                case GOOGLE:
                {
                    loginGoogle();
                    break;
                }
                default:
                {
                    requestAddAccount(service.getService());
                    break;
                }
            }
        }

        // Tracked after dispatch, so the event is recorded whichever login path was taken.
        Map<String, String> event = new LinkedHashMap<String, String>();
        event.put("Action", "SelectService");
        event.put("Name", String.valueOf(service));
        if (!((Object) this instanceof NoOpContext))
        {
            TrackerProvider.get(this).track("Login_Action", event);
        }
    }

    protected void loginMyCom()
    {
        requestSmsLogin();
    }

    public void requestSmsLogin()
    {
        // The account type is read from the chooser's own launch intent, so the SMS login gets the
        // same type the chooser was started with.
        final String accountType = getIntent().getStringExtra("mailru_accountType");
        Intent myComLoginIntent = getMyComLoginIntent(accountType, getPackageName());
        myComLoginIntent.putExtra("EMAIL_SERVICE_TYPE", "LOGIN_TO_MYCOM_DOMAIN");
        // Uses the same request code as the generic login, so a successful SMS login also finishes
        // the chooser.
        startActivityForResult(myComLoginIntent, REQUEST_ADD_ACCOUNT_FROM_CHOOSER);
    }

    boolean hasGoogleAccount()
    {
        Account[] accounts = Authenticator.getAccountManagerWrapper(getApplicationContext()).getAccountsByType("com.google");
        // A null or empty array both give false; only accounts of type com.google count.
        return accounts != null && accounts.length > 0;
    }

    protected boolean needShowGoogleAccountPicker()
    {
        return hasGoogleAccount();
    }

    private void loginGoogle()
    {
        LOG.d("loginGoogle()");

        // With at least one such account the picker activity opens; otherwise authentication
        // starts at once with no login or password.
        if (needShowGoogleAccountPicker())
        {
            Intent intent = getPickGoogleAccountIntent(this);
            startActivityForResult(intent, REQUEST_SELECT_GOOGLE_ACCOUNT_FROM_CHOOSER);
        }
        else
        {
            startAuthenticate(null, null, Authenticator.Type.OAUTH);
        }

    }
    private void loginOutlook()
    {
        LOG.d("loginOutlook()");
        startAuthenticate(null, null, Authenticator.Type.OUTLOOK_OAUTH);
    }

    private void createOutlookAccount()
    {
        LOG.d("loginOutlook()");
        startAuthenticate(null, null, Authenticator.Type.OUTLOOK_OAUTH);
    }

    public void startRegistrationActivity()
    {
        // With no network only a toast is shown; with a network, registration goes through the SMS
        // login flow.
        if (NetworkUtils.isNetworkAvailable(EmailServiceChooserActivity.this))
        {
            requestSmsLogin();
        }
        else
        {
            Toast.makeText(EmailServiceChooserActivity.this, R.string.registration_no_internet_sign_up, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the three-argument overload, only EMAIL_SERVICE_TYPE is added here; the account type
     * reaches the intent only on the SMS path, through getMyComLoginIntent.
     */
    private void requestAddAccount(String serviceName)
    {
        final String accountType = getIntent().getStringExtra("mailru_accountType");

        Intent loginIntent = getLoginActivityIntent(serviceName, getPackageName(), accountType);
        loginIntent.putExtra("EMAIL_SERVICE_TYPE", serviceName);
        startActivityForResult(loginIntent, REQUEST_ADD_ACCOUNT_FROM_CHOOSER);
    }

    /* default */ void requestAddAccount(String serviceName, String accountType, String login)
    {
        Intent loginIntent = getLoginActivityIntent(serviceName, getPackageName(), accountType);
        loginIntent.putExtra("EMAIL_SERVICE_TYPE", serviceName);
        loginIntent.putExtra("mailru_accountType", accountType);
        loginIntent.putExtra("add_account_login", login);
        startActivityForResult(loginIntent, REQUEST_ADD_ACCOUNT_FROM_CHOOSER);
    }
    static Intent getLoginActivityIntent(String serviceType, String packageName, String accountType)
    {
        final Intent loginIntent;

        // Only the exact string LOGIN_TO_MYCOM_DOMAIN selects the SMS login; null or any other
        // value gives the generic LOGIN action. setPackage limits resolution to activities in the
        // given package.
        if (serviceType != null && serviceType.equals("LOGIN_TO_MYCOM_DOMAIN"))
            loginIntent = getMyComLoginIntent(accountType, packageName);
        else
        {
            loginIntent = new Intent();
            loginIntent.setAction("ru.pelraro.auth.LOGIN");
            loginIntent.setPackage(packageName);
        }

        return loginIntent;
    }
    private Intent getPickGoogleAccountIntent(Context context)
    {
        Intent loginIntent = new Intent();
        loginIntent.setAction(ACTION_PICK_GOOGLE);
        loginIntent.setPackage(context.getPackageName());
        // Passes the chooser's own account type and login extras on to the picker; an absent extra
        // is put as null.
        loginIntent.putExtra("mailru_accountType", getIntent().getStringExtra("mailru_accountType"));
        loginIntent.putExtra("add_account_login", getIntent().getStringExtra("add_account_login"));
        return loginIntent;
    }

    private static Intent getMyComLoginIntent(String accountType, String packageName)
    {
        Intent loginIntent = new Intent();
        loginIntent.setAction(ACTION_LOGIN_SMS);
        loginIntent.setPackage(packageName);
        loginIntent.putExtra("mailru_accountType", accountType);

        return loginIntent;
    }

    @Override
    public void onAuthSucceeded(String login, String password, Bundle userData)
    {
        super.onAuthSucceeded(login, password, userData);
    }

    @Override
    public void onAuthError(String errorMessage)
    {
        LOG.d("onAuthError()");

        // Closes progress first; a null message falls back to the generic network error string.
        dismissProgress();

        if (errorMessage != null)
        {
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
        }

        Map<String, String> event = new LinkedHashMap<>();
        event.put("Error", "server_or_network_problem");
        if (!((Object) this instanceof NoOpContext))
        {
            TrackerProvider.get(this).track("Login_Error", event);
        }
    }

    @Override
    public void onAuthFailed()
    {
        LOG.d("onAuthFailed()");

        dismissProgress();

        Toast.makeText(this, R.string.mapp_err_auth, Toast.LENGTH_LONG).show();
        Map<String, String> event = new LinkedHashMap<>();
        // Failure means rejected credentials, tracked as invalid_login_or_password, while
        // onAuthError tracks a server or network problem.
        event.put("Error", "invalid_login_or_password");
        if (!((Object) this instanceof NoOpContext))
        {
            TrackerProvider.get(this).track("Login_Error", event);
        }
    }

    @Override
    public void onAuthStarted(Observable<ProgressStep> progressStepObservable)
    {
        showAuthProgress(progressStepObservable);
    }

    @Override
    public void onAuthCompleted()
    {
    }

    @Override
    public void onAuthCancelled()
    {
        dismissProgress();
    }

    @Override
    public void onNeedSendMailServerSettings(boolean smtpValid)
    {
        /* do nothing */
    }

    @Override
    public void onSendMailServerSettingsSuccess()
    {
        /* do nothing */
    }

    @Override
    public void onSendMailServerSettingsFail(int errorCode, String message, List<MailServerParametersRequest.ENUM_INVALID_FIELD> invalidFields)
    {
        /* do nothing */
    }

    @Override
    public String getAccountType()
    {
        return getAuthDelegate().getAccountType();
    }

    private void showAuthProgress(Observable<ProgressStep> progressStepObservable)
    {
        // A new dialog is made on each auth start, so dismissProgress can only reach the most
        // recent one.
        mProgressDialog = new CustomProgressDialog(this);
        mProgressDialog.getMessageView().setText(R.string.progress_auth);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                LOG.d("Auth cancelled");
            }
        });

        // Registers an observer so each ProgressStep from the auth observable is passed to this
        // dialog.
        progressStepObservable.addObserver(new CustomProgressDialog.WeakProgressListener(mProgressDialog));

        mProgressDialog.show();
    }

    @Override
    public void dismissProgress()
    {
        // Does nothing when no dialog exists yet or it is already closed, so repeated calls from
        // the auth callbacks and onStop do no harm.
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int retCode, Intent intent)
    {
        super.onActivityResult(requestCode, retCode, intent);

        // Any of these four codes with RESULT_OK means an account was added or picked, so
        // RESULT_OK is passed to the caller and the chooser closes.
        if ((requestCode == REQUEST_SELECT_GOOGLE_ACCOUNT_FROM_CHOOSER
                || requestCode == REQUEST_ADD_ACCOUNT_FROM_CHOOSER
                || requestCode == REQUEST_ADD_NEW_MYCOM
                || requestCode == REQUEST_ADD_NEW_MAILRU_ACCOUNT) && retCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == REQUEST_MY_COM_TUTORIAL && retCode == RESULT_OK)
        {
            requestSmsLogin();
        }
        else
        {
            // Everything else, including cancelled results for the codes above, goes to the
            // suggestions fragment if it is attached, so its own requests still get their results.
            LoginSuggestFragment fragment = (LoginSuggestFragment) getSupportFragmentManager().findFragmentByTag(getSmartLockFragmentTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, retCode, intent);
            }
        }
    }

    private final View.OnClickListener mRegBtnClickListener = (new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the application context for the network check and shows
            // registration_unavailable, a different message from startRegistrationActivity.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                startRegistration();
            } else {
                Toast.makeText(getApplication(), R.string.registration_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    });

    protected void startRegistration()
    {
        Intent i = new Intent();
        i.setAction("ru.pelraro.auth.REGISTRATION");
        i.setPackage(getApplicationContext().getPackageName());
        // Its result comes back as REQUEST_ADD_NEW_MAILRU_ACCOUNT, which finishes the chooser on
        // success.
        startActivityForResult(i, REQUEST_ADD_NEW_MAILRU_ACCOUNT);
    }

    @Override
    protected void onStop()
    {
        // Closes the dialog before the activity stops, so it does not stay up after the screen is
        // gone.
        dismissProgress();
        super.onStop();
    }

    @Override
    public void switchToAccount(String accountName)
    {
        LOG.d("switchToAccount " + accountName);
        super.switchToAccount(accountName);
    }

    /**
     * Keeps one flag between calls: abort returns false until evaluate has run.
     */
    public static class ConfigContentEvaluator
    {
        public static final String CLASS_NAME = "ru.pelraro.auth.EmailServiceChooserActivity.ConfigContentEvaluator";
        private boolean mAbort;

        public String evaluate(Object settings)
        {
            // The cast throws ClassCastException for other types; null passes the cast and leaves
            // the flag false.
            return evaluate((LoginSuggestFragment.LoginSuggestSettings) settings);
        }

        public String evaluate(LoginSuggestFragment.LoginSuggestSettings lss)
        {
            mAbort = lss != null;
            return "Config_content_is_empty";
        }

        public boolean abort()
        {
            return mAbort;
        }
    }

    @Override
    public String getFlurryFrom()
    {
        // The fixed label SelectService, the same value that onServiceClick tracks as its Action.
        return "SelectService";
    }
}
