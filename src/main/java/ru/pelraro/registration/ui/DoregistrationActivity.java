package ru.pelraro.registration.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.ExternalAccountRegistrationRequest;
import unnamed.ApiResult;
import unnamed.BaseRegistrationFragment;
import unnamed.ErrorCode;
import unnamed.ErrorValue;
import unnamed.ExternalAccountRegistrationTask;

/**
 * The screen that registers an outside mail address as an account (the authenticator sends a sign-in
 * that the mail server does not know yet here, with the address, the sign-in's password, the
 * provider's scheme and AccountManager's response): it asks the names, runs
 * ExternalAccountRegistrationTask, which reports to it, and ends with RESULT_OK and the registered
 * address, or shows what the server answered.
 */
public class DoregistrationActivity extends Activity {
    public static final String EXTRA_SCHEME = "scheme";

    private EditText mFirstName;
    private EditText mLastName;
    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doregistration);
        ((TextView) findViewById(R.id.doreg_email)).setText(getString(R.string.doreg_email, getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME)));
        mFirstName = (EditText) findViewById(R.id.doreg_first_name);
        mLastName = (EditText) findViewById(R.id.doreg_last_name);
        mError = (TextView) findViewById(R.id.doreg_error);
        findViewById(R.id.doreg_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = getIntent();
                new ExternalAccountRegistrationTask(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME),
                        intent.getStringExtra(AccountManager.KEY_PASSWORD), mFirstName.getText().toString(),
                        mLastName.getText().toString(), intent.getStringExtra(EXTRA_SCHEME), DoregistrationActivity.this).execute();
            }
        });
    }

    /**
     * Answers AccountManager's response, if the screen was handed one, with the registered address and
     * its account type, which the same sign-in now adds.
     */
    public void onRegistrationSucceeded() {
        final Bundle account = new Bundle();
        account.putString(AccountManager.KEY_ACCOUNT_NAME, getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        account.putString(AccountManager.KEY_ACCOUNT_TYPE, getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
        final AccountAuthenticatorResponse response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onResult(account);
        }
        setResult(RESULT_OK, new Intent().putExtras(account));
        finish();
    }

    /**
     * Each field error of the answer, a missing or invalid one with its field's name (e.g. an address
     * already registered, a last name missing); a failure without them, one message.
     */
    public void onRegistrationFailed(ExternalAccountRegistrationRequest request) {
        Object errors = null;
        try {
            errors = ((ApiResult<?>) request.getResult()).getData();
        } catch (IllegalStateException noData) {
            // no answer of the server: the message below
        }
        if (!(errors instanceof List)) {
            mError.setText(R.string.failed_external_login);
            return;
        }
        final StringBuilder text = new StringBuilder();
        for (Object item : (List<?>) errors) {
            final ErrorValue error = (ErrorValue) item;
            final String field = String.valueOf(error.getValue().equals("name.first") ? mFirstName.getHint()
                    : error.getValue().equals("name.last") ? mLastName.getHint() : error.getValue());
            text.append(text.length() > 0 ? "\n" : "").append(BaseRegistrationFragment.formatError(this, field, error));
            if (error.getCode() == ErrorCode.REQUIRED) {
                text.append(": ").append(field);
            }
        }
        mError.setText(text);
    }
}
