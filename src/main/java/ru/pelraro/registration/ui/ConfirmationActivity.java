package ru.pelraro.registration.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import unnamed.AppResources;
import unnamed.ConfirmationCodeFragment;
import unnamed.ConfirmationLinkFragment;
import unnamed.ConfirmationView;
import unnamed.bj;

/**
 * Switches between the code and link confirmation fragments inside one container.
 */
public abstract class ConfirmationActivity extends BaseRegistrationConfirmActivity implements ConfirmationView
{
	private Fragment confirmationLinkFragment;
	private Fragment confirmationCodeFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layouts.reg_switcher);
		initActionBar();
		routeIntent();
	}

	/**
	 * Only "confirmation_code_action" selects the code fragment; any other extra value selects the
	 * link fragment. With no intent the code fragment is the default.
	 */
	private void routeIntent() {
		if (getIntent() != null) {
			String confirmationAction = getIntent().getStringExtra("confirmation_action");
			if (confirmationAction.equals("confirmation_code_action")) {
				showConfirmationCodeFragment();
			} else {
				showConfirmationLinkFragment();
			}
		} else {
			showConfirmationCodeFragment();
		}
	}

	/**
	 * Each fragment is created once and cached, so switching back reuses the same instance.
	 */
	@Override
	public void showConfirmationCodeFragment() {
		if (confirmationCodeFragment == null) {
			confirmationCodeFragment = new ConfirmationCodeFragment();
		}
		bj transaction = getSupportFragmentManager().a();
		transaction.a(AppResources.Ids.fragment_container, confirmationCodeFragment);
		transaction.b();
	}

	@Override
	public void showConfirmationLinkFragment() {
		if (confirmationLinkFragment == null) {
			confirmationLinkFragment = new ConfirmationLinkFragment();
		}
		bj transaction = getSupportFragmentManager().a();
		transaction.a(AppResources.Ids.fragment_container, confirmationLinkFragment);
		transaction.b();
	}

}
