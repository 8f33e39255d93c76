/*
 * Shows the registration screen: it inflates the registration layout and sets up the action bar.
 * It then records a Registration_View event with an empty parameter map, unless this instance is a
 * NoOpContext.
 */
package ru.pelraro.registration;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.auth.BaseToolbarActivity;

import ru.pelraro.amigo.R;
import unnamed.NoOpContext;
import unnamed.TrackerProvider;

public class RegistrationActivity extends BaseToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		initActionBar();

		Map<String, String> params = new LinkedHashMap<>();
		if (!((Object) this instanceof NoOpContext)) {
			TrackerProvider.get(this).track("Registration_View", params);
		}
	}

}
