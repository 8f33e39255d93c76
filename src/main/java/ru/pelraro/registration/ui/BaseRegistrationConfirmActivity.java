/*
 * Base activity for registration confirmation screens. It creates a progress dialog titled with
 * the registration string in onCreate and dismisses it, if it is showing, through dismissProgress.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;

import ru.pelraro.auth.BaseAuthActivity;
import ru.pelraro.auth.MailLoginFragment;

import ru.pelraro.amigo.R;
import unnamed.ProgressActivity;
import unnamed.ProgressDialog;
import unnamed.RegistrationListener;

public abstract class BaseRegistrationConfirmActivity extends BaseAuthActivity implements RegistrationListener, ProgressActivity,
		MailLoginFragment.MailAuthFragmentCallback
{
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this, getString(R.string.registration_title), "");
	}

	@Override
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		// Dismissing here, before super.onStop, keeps the progress dialog from staying up once the
		// activity is no longer visible.
		dismissProgress();
		super.onStop();
	}
}
