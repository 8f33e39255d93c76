package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.UUID;

import ru.pelraro.amigo.R;
import ru.pelraro.widget.RegCheckEditText;
import ru.pelraro.widget.RegView;

/**
 * Confirms the registration with the code of a captcha picture: the account is signed up, the
 * captcha checked and the new account's cookie link opened (SecretRegistrationCommand).
 */
public class ConfirmationLinkFragment extends RegistrationFragment {

	private RegCheckEditText captchaEdit;
	private RegView captchaLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reg_confirmation_link, container, false);
		captchaLayout = (RegView) view.findViewById(R.id.reg_captcha);
		captchaEdit = (RegCheckEditText) view.findViewById(R.id.captcha);
		captchaEdit.setOnCheck(new ConfirmationCodeFragment.FieldValidator(this, new CaptchaValidator(getActivity())));
		view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		// the key of the picture the server checks the code against
		if (getAccountData().getCaptchaKey() == null) {
			getAccountData().setCaptchaKey(UUID.randomUUID().toString());
		}
		return view;
	}

	private void confirm() {
		clearErrors();
		captchaLayout.setError(false);
		if (!captchaEdit.isValid()) {
			captchaLayout.setError(true);
			scrollToErrors();
			return;
		}
		getAccountData().setToken(captchaEdit.getText().toString());
		ConfirmationCodeFragment.runStep(this, new SecretRegistrationCommand(getAccountData(), getActivity()), new Runnable() {
			@Override
			public void run() {
				registerAccount(getAccountData().getEmail(), getAccountData());
			}
		});
	}

	@Override
	protected void showFieldErrors(List<ErrorValue> errors) {
		for (ErrorValue error : errors) {
			captchaLayout.setError(true);
			showError(BaseRegistrationFragment.formatError(getActivity(), captchaLayout.getTitleText(), error));
		}
		scrollToErrors();
	}

	@Override
	protected String getConfirmationAction() {
		return "confirmation_link_action";
	}
}
