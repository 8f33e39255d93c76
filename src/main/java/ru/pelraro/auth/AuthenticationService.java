/*
 * Android service whose onCreate builds one Authenticator and whose onBind returns that
 * authenticator's binder to every client that binds.
 */
package ru.pelraro.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * This service is required for the AccountManager framework.
 */
@LogConfig(logLevel = Level.V, logTag = "AuthenticationService")
public class AuthenticationService extends Service {
	private Authenticator mAuthenticator;
	private static final Log LOG = Log.getLog(AuthenticationService.class);

	@Override
	public void onCreate() {
		LOG.v("Authentication Service started.");
		mAuthenticator = new Authenticator(this);
	}

	@Override
	public void onDestroy() {
		LOG.v("Authentication Service stopped.");
	}

	@Override
	public IBinder onBind(final Intent intent) {
		LOG.v("getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
		// Android runs onCreate before onBind, so mAuthenticator is already set here.
		return mAuthenticator.getIBinder();
	}
}
