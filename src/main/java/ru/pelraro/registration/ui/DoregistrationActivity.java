package ru.pelraro.registration.ui;

import android.app.Activity;
import android.widget.Toast;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.ExternalAccountRegistrationRequest;

/**
 * The screen that registers an outside mail address as an account (ExternalAccountRegistrationTask
 * reports to it): it ends with RESULT_OK once the account is registered.
 */
public class DoregistrationActivity extends Activity {

    public void onRegistrationSucceeded() {
        setResult(RESULT_OK);
        finish();
    }

    public void onRegistrationFailed(ExternalAccountRegistrationRequest request) {
        Toast.makeText(this, R.string.failed_external_login, Toast.LENGTH_SHORT).show();
    }
}
