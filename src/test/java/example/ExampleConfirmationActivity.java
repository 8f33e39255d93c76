package example;

import android.accounts.AccountManager;
import android.content.Intent;

import ru.pelraro.amigo.R;
import ru.pelraro.registration.ui.ConfirmationActivity;
import unnamed.AccountData;
import unnamed.ProgressDialog;
import unnamed.RegistrationDataCallback;

/**
 * A caller of the auth library: its confirmation screen, which the caller registers under the
 * action of string action_confirm_registration. It shows the steps' progress and ends with the
 * registered account's name and type.
 */
public class ExampleConfirmationActivity extends ConfirmationActivity implements RegistrationDataCallback {

    private ProgressDialog progress;

    @Override
    public void showProgress(String text) {
        progress = new ProgressDialog(this, getString(R.string.registration_title), text);
        progress.show();
    }

    @Override
    public void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
        super.dismissProgress();
    }

    @Override
    public void onRegistrationData(String login, AccountData accountData, String type) {
        setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, login)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, type));
        finish();
    }
}
