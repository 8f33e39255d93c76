package ru.pelraro.auth;

import java.util.List;

import ru.pelraro.auth.request.MailServerParametersRequest;
import ru.pelraro.auth.request.ProgressStep;

import unnamed.Observable;

/**
 * The login form's fragment, which the host app supplies; the library holds only the callback
 * that the form reports to its activity through.
 */
public class MailLoginFragment {

    public interface MailAuthFragmentCallback {
        void onAuthError(String errorMessage);

        void onAuthFailed();

        void onAuthStarted(Observable<ProgressStep> progressStepObservable);

        void onAuthCompleted();

        void onAuthCancelled();

        void onNeedSendMailServerSettings(boolean smtpValid);

        void onSendMailServerSettingsSuccess();

        void onSendMailServerSettingsFail(int errorCode, String message, List<MailServerParametersRequest.ENUM_INVALID_FIELD> invalidFields);

        void dismissProgress();

        String getAccountType();
    }
}
