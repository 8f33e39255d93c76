/*
 * Base for registration screens. On creation it reads account data from the host activity's
 * intent, and it passes login values to the activity's callback. Server errors go one of three
 * ways: a generic toast, finishing the activity with a canceled result, or the subclass's
 * per-field display. The host activity must implement both RegistrationDataCallback and
 * ProgressView, because it is cast to each.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.Authenticator;

public abstract class RegistrationFragment extends Fragment {

	private AccountData accountData;
	private RegistrationDataCallback listener;
	private ScrollView scrollView;
	private ErrorView errorsView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement the callback.
		listener = (RegistrationDataCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	protected void registerAccount(String loginFieldValue, AccountData accountData) {
        // The listener is null after detach, so this works only while attached; the authenticator
        // type is always the default.
        listener.onRegistrationData(loginFieldValue, accountData, Authenticator.Type.DEFAULT.toString());
	}

	protected void showProgress() {
		((ProgressView) getActivity()).showProgress(getString(R.string.reg_dialog_text));
	}

	protected void hideProgress() {
		((ProgressView) getActivity()).dismissProgress();
	}

	protected void finishWithErrors(List<ErrorValue> errors) {
		Intent result = new Intent();
        result.putExtra("confirmation_action", getConfirmationAction());
		// Copying into an ArrayList gives the extra a serializable list whatever list type was
		// passed in.
		result.putExtra("errors_list", new ArrayList<>(errors));
        result.putExtra("account_data", accountData);
		// The caller receives the errors, the confirmation action and the original account data in
		// a canceled result.
		getActivity().setResult(Activity.RESULT_CANCELED, result);
		getActivity().finish();
	}

	protected abstract void showFieldErrors(List<ErrorValue> errors);

	protected void handleErrors(List<ErrorValue> errors) {
		// A null or empty list gets a generic toast; otherwise one blocking error ends the screen
		// with all errors, and the rest go to the fields.
		if (errors == null || errors.isEmpty()) {
			showUnknownError();
		} else {
			if (hasBlockingError(errors)) {
				finishWithErrors(errors);
			} else {
				showFieldErrors(errors);
			}
		}
	}

	private void showUnknownError() {
		Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
	}

	// An error that cannot be shown next to a field ends the screen with a result
	protected boolean hasBlockingError(List<ErrorValue> errors) {
		for (ErrorValue error : errors) {
			if (ErrorChecker.isBlockingError(error)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
        if(intent != null) {
            // The account data stays null when the extra is absent.
            accountData = (AccountData) intent.getSerializableExtra("account_data");
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		errorsView = findErrorsView(view);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
	}

	protected abstract String getConfirmationAction();

	protected ErrorView findErrorsView(View v) {
		return (ErrorView) v.findViewById(R.id.reg_errors);
	}

	protected AccountData getAccountData()
    {
		return accountData;
	}

    /**
     * The error and scroll views are set in onViewCreated, so these helpers need the view to exist
     * first.
     */
    protected void showError(String errorMsg) {
        errorsView.addError(errorMsg);
    }

    protected void scrollToErrors() {
        errorsView.showErrors();
        // The empty rectangle sits at the error view's origin, so the scroll view jumps, without
        // animation, to bring that view's top into sight.
        scrollView.requestChildRectangleOnScreen((View) errorsView, new Rect(), false);
    }

    protected void clearErrors() {
        errorsView.clearErrors();
    }
}
