/*
 * Abstract confirmation screen that inflates a single fragment container and fills it with either
 * the code-entry fragment or the link fragment. The launching intent's "confirmation_action" extra
 * picks which one is shown first. Each show method reuses its cached fragment and replaces
 * whatever the container holds, so callers can switch views at any time.
 */
package ru.pelraro.registration.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ru.pelraro.amigo.R;
import unnamed.ConfirmationCodeFragment;
import unnamed.ConfirmationLinkFragment;
import unnamed.ConfirmationView;

public abstract class ConfirmationActivity extends BaseRegistrationConfirmActivity implements ConfirmationView
{
	private Fragment confirmationLinkFragment;
	private Fragment confirmationCodeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_switcher);
		initActionBar();
		routeIntent();
	}

	private void routeIntent() {
		if (getIntent() != null) {
			String confirmationAction = getIntent().getStringExtra("confirmation_action");
			// Only the exact value "confirmation_code_action" selects the code fragment. A missing
			// extra (null) or any other value falls through to the link fragment.
			if ("confirmation_code_action".equals(confirmationAction)) {
				showConfirmationCodeFragment();
			} else {
				showConfirmationLinkFragment();
			}
		} else {
			showConfirmationCodeFragment();
		}
	}

	@Override
	public void showConfirmationCodeFragment() {
		if (confirmationCodeFragment == null) {
			confirmationCodeFragment = new ConfirmationCodeFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, confirmationCodeFragment);
		transaction.commit();
	}

	@Override
	public void showConfirmationLinkFragment() {
		if (confirmationLinkFragment == null) {
			confirmationLinkFragment = new ConfirmationLinkFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, confirmationLinkFragment);
		transaction.commit();
	}

}
