/*
 * Shows a picker of the account strings passed in the "accounts" extra and starts a login activity
 * for the chosen one. When exactly one account is passed, no list is shown and its login starts at
 * once. For any other count the list is built, and a tracking event with the accounts' domains is
 * sent. The login result is passed back to the caller with the chosen account added under
 * "selected_account", and then the activity finishes. mSelectedAccount is set by loginAccount,
 * saved in onSaveInstanceState and restored in onCreate, so the account survives recreation while
 * the login activity is open.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

import ru.pelraro.amigo.R;
import unnamed.NoOpContext;
import unnamed.ResourceBitmapDrawable;
import unnamed.TrackerProvider;

@LogConfig(logLevel = Level.D, logTag = "AccountManagerPickerActivity")
public class AccountManagerPickerActivity extends BaseToolbarActivity implements AdapterView.OnItemClickListener {

    /**
     * Request code that onActivityResult uses to match the login activity's result.
     */
    public static final int REQUEST_ADD_ACCOUNT = 228;

    public static final String EXTRA_ACCOUNTS = "accounts";
    public static final String EXTRA_SELECTED_ACCOUNT = "selected_account";
    /**
     * The account whose login was last started; it is attached to the result returned to the
     * caller.
     */
    private String mSelectedAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The savedInstanceState check stops a second login launch when the activity is recreated
        // while the first login activity is still open.
        if (getAccounts().length == 1) {
            if (savedInstanceState == null) {
                loginAccount(0);
            }
        } else {
            // Any count other than one shows the list; an empty array gives a list with no rows.
            initAccountPicker(getAccounts());
        }
        // Applied after the branch above, so a saved selection is restored on recreation.
        if (savedInstanceState != null) {
            mSelectedAccount = savedInstanceState.getString(EXTRA_SELECTED_ACCOUNT);
        }
    }

    private void initAccountPicker(String[] accounts) {
        setContentView(R.layout.google_account_picker_activity);
        ((ImageView) findViewById(R.id.button_login_google)).setImageResource(R.drawable.ic_add_account_manager_account);
        initActionBar();
        setBackground();
        ListView listView = (ListView) findViewById(R.id.google_accounts_list);
        listView.setAdapter(new AccountsAdapter(this, accounts));
        listView.setOnItemClickListener(this);
        Map<String, String> params = new LinkedHashMap<>();
        AccountsLogEvaluator accountsLogEvaluator = new AccountsLogEvaluator();
        // The value is the JSON text from evaluate, with one domain entry per account in list
        // order.
        params.put("Domains", String.valueOf(accountsLogEvaluator.evaluate(accounts)));
        boolean abortTracking = accountsLogEvaluator.abort();
        // Tracking is skipped for a NoOpContext or when the evaluator aborts; abort in this class
        // always returns false.
        if (!((Object) this instanceof NoOpContext) && !abortTracking) {
            TrackerProvider.get(this).track("AccountManager_Dialogue_View", params);
        }
    }

    // Builds the JSON list of account domains reported to analytics
    static class AccountsLogEvaluator {

        public static final String CLASS_NAME = "ru.pelraro.auth.AccountManagerPickerActivity.AccountsLogEvaluator";

        /**
         * Casts its argument, so anything other than a String[] throws ClassCastException.
         */
        public String evaluate(Object o) {
            return evaluate((String[]) o);
        }


        public String evaluate(String[] accounts) {
            JSONArray domainJsArray = new JSONArray();
            for (String account : accounts) {
                domainJsArray.put(Authenticator.getDomain(account));
            }
            return domainJsArray.toString();
        }

        public boolean abort() {
            return false;
        }
    }

    private void setBackground() {
        ((ImageView) findViewById(R.id.picture_background)).setImageDrawable(ResourceBitmapDrawable.create(this));
    }

    private String[] getAccounts() {
        return getIntent().getStringArrayExtra(EXTRA_ACCOUNTS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        loginAccount(position);
    }

    /**
     * position indexes the same extras array the adapter shows, so list rows and indices match
     * one-to-one.
     */
    private void loginAccount(int position) {
        mSelectedAccount = getAccounts()[position];
        String service = EmailServiceResources.MailServiceResources.fromAccount(mSelectedAccount).getService();
        // The account type comes from the account's domain, while the service comes from the whole
        // account string.
        String accountType = Authenticator.Type.getTypeByDomain(Authenticator.getDomain(mSelectedAccount)).toString();
        Intent intent = EmailServiceChooserActivity.getLoginActivityIntent(service, getPackageName(), accountType);
        intent.putExtra("EMAIL_SERVICE_TYPE", service);
        intent.putExtra("mailru_accountType", accountType);
        intent.putExtra("add_account_login", mSelectedAccount);
        startActivityForResult(intent, REQUEST_ADD_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result for this request, including a cancel, is forwarded with its original result
        // code. A null data intent is replaced so the selected account can always be attached.
        if (requestCode == REQUEST_ADD_ACCOUNT) {
            if (data == null) {
                data = new Intent();
            }
            data.putExtra(EXTRA_SELECTED_ACCOUNT, mSelectedAccount);
            setResult(resultCode, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a result arriving after recreation still carries the account.
        outState.putString(EXTRA_SELECTED_ACCOUNT, mSelectedAccount);
    }

    static class AccountsAdapter extends BaseAdapter {
        private final String[] mAccounts;
        private final LayoutInflater mInflater;

        public AccountsAdapter(Context context, String[] accounts) {
            mAccounts = accounts;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null array is shown as an empty list rather than failing.
            return mAccounts == null ? 0 : mAccounts.length;
        }

        @Override
        public Object getItem(int position) {
            return mAccounts[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.google_accounts_list_item, parent, false);
            }
            TextView accountNameView = (TextView) convertView.findViewById(R.id.google_account_name);
            // Only the display is lowercased; loginAccount uses the original string from the
            // extras.
            accountNameView.setText(mAccounts[position].toLowerCase());
            // The last row gets the bottom background and the others the middle one; with three
            // accounts, rows 0 and 1 get the middle and row 2 the bottom. The background is set on
            // every bind because convertView may be a reused row that had the other background.
            boolean isLast = position == getCount() - 1;
            accountNameView.setBackgroundResource(isLast ? R.drawable.btn_light_bottom : R.drawable.btn_light_middle);
            return convertView;
        }
    }
}
