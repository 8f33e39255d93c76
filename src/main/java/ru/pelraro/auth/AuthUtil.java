/*
 * Helpers that reach accounts through the AccountManagerWrapper that Authenticator builds from the
 * application context. One method puts an account's mail service type into an intent extra; the
 * other finds an account by type and name.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "AuthUtil")
public class AuthUtil {

	private static final Log LOG = Log.getLog(AuthUtil.class);

	public static void setEmailServiceType(Context context, Intent intent, Account account) {
		final AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
		final String accountType = amw.getUserData(account, "type");
		// Enum valueOf throws IllegalArgumentException if the stored "type" is not a constant
		// name, and NullPointerException if it is missing.
		switch (Authenticator.Type.valueOf(accountType)) {
			case OAUTH : {
				intent.putExtra("EMAIL_SERVICE_TYPE", "LOGIN_TO_GOOGLE_DOMAIN");
				break;
			}
			case OUTLOOK_OAUTH : {
				intent.putExtra("EMAIL_SERVICE_TYPE", "LOGIN_TO_OUTLOOK_DOMAIN");
				break;
			}
			// Any other type uses the account's own stored service type, or LOGIN_TO_OTHER_DOMAIN
			// when none is stored.
			default : {
				final String serviceType = amw.getUserData(account, "email_service_type");
				if (serviceType != null) {
					intent.putExtra("EMAIL_SERVICE_TYPE", serviceType);
				} else {
					intent.putExtra("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN");
				}
			}
		}
	}

	/**
	 * Returns the account of the given type with the given name, or null if there is none.
	 */
	public static Account getAccountForLogin(Context context, String accountType, String accountName) {
		Account targetAccount = null;
		final AccountManagerWrapper amw = Authenticator.getAccountManagerWrapper(context.getApplicationContext());
		Account[] accounts = amw.getAccountsByType(accountType);
		for (int i = 0; i < accounts.length; i++) {
			// Exact, case-sensitive match where the first hit wins; a null accountName never
			// matches, so null is returned.
			if (accounts[i].name.equals(accountName)) {
				targetAccount = accounts[i];
				break;
			}
		}
		return targetAccount;
	}

}
