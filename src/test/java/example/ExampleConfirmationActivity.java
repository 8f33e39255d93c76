package example;

import android.accounts.AccountManager;
import android.content.Intent;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.MailServerParametersRequest;
import ru.pelraro.auth.request.ProgressStep;
import ru.pelraro.registration.ui.ConfirmationActivity;
import unnamed.AccountData;
import unnamed.Observable;
import unnamed.ProgressDialog;
import unnamed.RegistrationDataCallback;

/**
 * A caller of the auth library: its confirmation screen, which the caller registers under the
 * action of string action_confirm_registration. It shows the steps' progress and ends with the
 * registered account's name and type. It hosts no login form, so the login form's callbacks (the
 * library's base implements them for one) do nothing.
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

    @Override
    public void onAuthError(String errorMessage) {
    }

    @Override
    public void onAuthFailed() {
    }

    @Override
    public void onAuthStarted(Observable<ProgressStep> progressStepObservable) {
    }

    @Override
    public void onAuthCompleted() {
    }

    @Override
    public void onAuthCancelled() {
    }

    @Override
    public void onNeedSendMailServerSettings(boolean smtpValid) {
    }

    @Override
    public void onSendMailServerSettingsSuccess() {
    }

    @Override
    public void onSendMailServerSettingsFail(int errorCode, String message, List<MailServerParametersRequest.ENUM_INVALID_FIELD> invalidFields) {
    }

    @Override
    public String getAccountType() {
        return getAuthDelegate().getAccountType();
    }
}
