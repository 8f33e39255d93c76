package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.widget.PhoneEditor;
import ru.pelraro.widget.RegCheckEditText;
import ru.pelraro.widget.RegView;

/**
 * Confirms the registration with a code sent by SMS: the phone number signs the account up and
 * gets the code (RegistrationCommand), the code typed confirms it (SignUpWithCookieCommand).
 */
public class ConfirmationCodeFragment extends RegistrationFragment implements PhoneChangedListener {

	private PhoneEditor phoneEdit;
	private RegCheckEditText codeEdit;
	private RegView phoneLayout;
	private RegView codeLayout;
	private Button sendCodeButton;
	private Button confirmButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reg_confirmation_code, container, false);
		phoneLayout = (RegView) view.findViewById(R.id.reg_phone);
		codeLayout = (RegView) view.findViewById(R.id.reg_code);
		phoneEdit = (PhoneEditor) view.findViewById(R.id.phone);
		phoneEdit.setOnCheck(new FieldValidator(this, new PhoneNumberValidator(getActivity())));
		phoneEdit.setPhoneChanged(this);
		codeEdit = (RegCheckEditText) view.findViewById(R.id.code);
		codeEdit.setOnCheck(new FieldValidator(this, new PhoneCodeValidator(getActivity())));
		sendCodeButton = (Button) view.findViewById(R.id.send_code);
		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode();
			}
		});
		confirmButton = (Button) view.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		return view;
	}

	@Override
	public void onPhoneChanged(boolean valid) {
		sendCodeButton.setEnabled(valid);
	}

	private void sendCode() {
		clearErrors();
		phoneLayout.setError(false);
		if (!phoneEdit.isValid()) {
			phoneLayout.setError(true);
			scrollToErrors();
			return;
		}
		getAccountData().setPhone(phoneEdit.getPhone());
		run(new RegistrationCommand(getActivity(), getAccountData()), new Runnable() {
			@Override
			public void run() {
				codeEdit.setEnabled(true);
				confirmButton.setEnabled(true);
				codeEdit.requestFocus();
			}
		});
	}

	private void confirm() {
		clearErrors();
		codeLayout.setError(false);
		if (!codeEdit.isValid()) {
			codeLayout.setError(true);
			scrollToErrors();
			return;
		}
		run(new SignUpWithCookieCommand(getActivity(), getAccountData(), codeEdit.getText().toString()), new Runnable() {
			@Override
			public void run() {
				registerAccount(getAccountData().getEmail(), getAccountData());
			}
		});
	}

	private void run(Command<?, ?> step, Runnable onDone) {
		runStep(this, step, onDone);
	}

	/**
	 * Runs a confirmation step in the background with the progress shown: on success onDone runs,
	 * else the fragment handles its errors.
	 */
	static void runStep(final RegistrationFragment fragment, final Command<?, ?> step, final Runnable onDone) {
		fragment.showProgress();
		new AsyncCommand(step) {
			@Override
			protected void onAsyncCommandCompleted() {
				if (!fragment.isAdded()) {
					return;
				}
				fragment.hideProgress();
				Object result = step.getResult();
				if (result instanceof ApiResult.NullableResult) {
					onDone.run();
				} else {
					Object errors = null;
					try {
						errors = result instanceof ApiResult.ValueHolderResult ? ((ApiResult<?>) result).getData() : null;
					} catch (IllegalStateException noData) {
						// a result without errors: the unknown error is shown
					}
					fragment.handleErrors(errors instanceof List ? (List<ErrorValue>) errors : null);
				}
			}
		}.execute();
	}

	@Override
	protected void showFieldErrors(List<ErrorValue> errors) {
		for (ErrorValue error : errors) {
			RegView field = error.getValue().contains("phone") || error.getValue().contains("address") ? phoneLayout : codeLayout;
			field.setError(true);
			showError(BaseRegistrationFragment.formatError(getActivity(), field.getTitleText(), error));
		}
		scrollToErrors();
	}

	@Override
	protected String getConfirmationAction() {
		return "confirmation_code_action";
	}

	/** Sends a field validator's message to the screen's error list. */
	static class FieldValidator extends AbstractTextValidator {

		private final RegistrationFragment fragment;

		FieldValidator(RegistrationFragment fragment, Validator validator) {
			super(validator);
			this.fragment = fragment;
		}

		@Override
		protected void showError(String error) {
			fragment.showError(error);
		}

		@Override
		protected Context getContext() {
			return fragment.getActivity();
		}
	}
}
