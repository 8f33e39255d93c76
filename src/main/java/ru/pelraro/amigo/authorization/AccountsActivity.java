/*
 * Shows the accounts known to the shared AuthManager and lets the user log in, log out, remove one
 * or pick another, then finishes with a result describing the outcome. onCreate registers a
 * listener on the AuthManager singleton. Success, failure, logout and error each end the activity
 * with RESULT_OK and a state stored under AUTHORISED_VALUE, while login start and reset toggle a
 * progress overlay. A picked account arrives either in the launching intent or through
 * onActivityResult, and both paths go through handleAuthResult.
 */
package ru.pelraro.amigo.authorization;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.base.BaseActivity;

import unnamed.AccountAdapter;
import unnamed.AuthManager;
import unnamed.DebugLog;

public class AccountsActivity extends BaseActivity {

    private ListView accountList;
    private LinearLayout progressView;
    private AuthManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account);

        // The manager comes from a singleton. finishWithResult sets its listener back to null
        // before this activity ends.
        accountManager = AuthManager.getInstance();

        // Слушатель результатов авторизации
        accountManager.setCallback(new AuthManager.AuthListener() {
            @Override
            public void onAuthSuccess() {
                DebugLog.debugLog("AccountsActivity", "onAccountAuthenticateSucceeded");

                Intent data = new Intent();
                // Every outcome finishes with RESULT_OK, so the caller tells them apart only by
                // the state extra: ACTIVE here, IDLE on failure, and LOGOUT and ERROR below.
                data.putExtra(AuthManager.AUTHORISED_VALUE, AuthManager.STATE_ACTIVE);
                finishWithResult(data);

            }

            @Override
            public void onAuthFailure() {
                DebugLog.debugLog("AccountsActivity", "onAccountAuthenticateFailed");

                Intent data = new Intent();
                data.putExtra(AuthManager.AUTHORISED_VALUE, AuthManager.STATE_IDLE);
                finishWithResult(data);
            }

            @Override
            public void onLogout() {
                Intent data = new Intent();
                data.putExtra(AuthManager.AUTHORISED_VALUE, AuthManager.STATE_LOGOUT);
                finishWithResult(data);
            }

            @Override
            public void onAuthError() {
                Intent data = new Intent();
                data.putExtra(AuthManager.AUTHORISED_VALUE, AuthManager.STATE_ERROR);
                finishWithResult(data);
            }

            @Override
            public void onLoginStarted() {
                DebugLog.debugLog("AccountsActivity", "onAccountAuthenticateStarted");
                // Shows the overlay while a login runs; onStateReset hides it again.
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStateReset() {
                DebugLog.debugLog("AccountsActivity", "onAccountAuthenticateCompleted");
                progressView.setVisibility(View.GONE);
            }
        });

        accountList = (ListView) findViewById(R.id.account_list);

        // Подгружаем список вариантов
        ArrayList<AuthManager.AccountInfo> accounts = accountManager.getAccounts();

        // Generate list View from ArrayList
        AccountAdapter adapter = new AccountAdapter(this, accounts);
        adapter.setListener(new AuthManager.AccountActionListener() {
            @Override
            public void onAccountClick(AuthManager.AccountInfo account) {
                DebugLog.debugLog("AccountsActivity", "onAccountClicked");

                accountManager.login(account);

                // Запуск аналитики
                int accountsNumber = accountManager.getAccounts().size();
                getTracker().sendFlurryAuthAccountsSelect(accountsNumber);
                getTracker().sendGaAuthAccountsSelect(accountsNumber);
            }

            @Override
            public void onRemoveClick(AuthManager.AccountInfo account) {
                DebugLog.debugLog("AccountsActivity", "onAccountRemove");
                accountManager.removeAccount(account);
            }

            @Override
            public void onLoginClick(AuthManager.AccountInfo account) {
                DebugLog.debugLog("AccountsActivity", "onAccountLogout");
                accountManager.logout(account);
            }
        });

        accountList.setAdapter(adapter);
        progressView = (LinearLayout) findViewById(R.id.login_progress);
        // The overlay starts hidden. Its empty click listener makes it consume taps, so the list
        // underneath cannot be used while a login runs.
        progressView.setVisibility(View.GONE);

        // Пустой обработчик, перехватывает нажатия на progressView
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Если интент выбора аккаунта не создаётся, скрываем кнопку
        if (accountManager.createPickerIntent(this) == null) {
            ((Button) findViewById(R.id.secured_with_oauth5_label)).setVisibility(View.GONE);
        }

        // An account chosen before this activity started may arrive in its launch intent, so that
        // intent is handled like a picker result.
        Intent intent = getIntent();
        if (intent != null) handleAuthResult(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        getTracker().sendScreenAccounts();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Touches whose coordinates fall outside the decor view's hit rectangle are consumed and
        // reach nothing. All others are dispatched normally.
        View view = getWindow().getDecorView();
        Rect winRect = new Rect();
        view.getHitRect(winRect);
        if(!winRect.contains((int) event.getX(), (int) event.getY())) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void otherAccount(View view) {
        // Records the current account count with both trackers before opening the account picker.
        int accountsNumber = accountManager.getAccounts().size();
        getTracker().sendFlurryAuthAccountsOther(accountsNumber);
        getTracker().sendGaAuthAccountsOther(accountsNumber);

        accountManager.launchAccountPicker(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 78 with RESULT_OK and non-null data is handled. Cancelled picks are
        // ignored and the activity stays open.
        if ((requestCode == 78)
                && (resultCode == Activity.RESULT_OK)
                && data != null) {
            handleAuthResult(data);
        }
    }

    /**
     * Обработка результата авторизации
     */
    public void handleAuthResult(Intent intent) {

        AuthManager accountManager = this.accountManager;
        Intent authResult = intent;

        // Извлечь данные авторизации из интента
        Bundle authData = authResult.getBundleExtra("authorization_result_key");
        // The activity_login flag defaults to false and matters only when no authorization bundle
        // is present.
        boolean hadError = authResult.getBooleanExtra("activity_login", false);

        // With a bundle, the account it names is logged in. Without one but with the flag set, the
        // picker is opened again; with neither, nothing happens.
        if (authData != null) {
            // Name and type rebuild the Account, which is wrapped with its display name. The login
            // outcome arrives later through the listener registered in onCreate.
            String user = authData.getString(AccountManager.KEY_ACCOUNT_NAME);
            String type = authData.getString(AccountManager.KEY_ACCOUNT_TYPE);

            // Получить аккаунт
            Account account = new Account(user, type);

            // Залогиниться под полученным аккаунтом
            accountManager.login(new AuthManager.AccountInfo(account, accountManager.getDisplayName(account)));
        } else if (hadError) accountManager.launchAccountPicker(this);
    }


    public void finishWithResult(Intent data) {

        // Clearing the listener first stops the singleton from calling back into this activity
        // after it has finished.
        accountManager.setCallback(null);
        this.setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void cancel(View view) {
        // Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
        finish();
    }

}
