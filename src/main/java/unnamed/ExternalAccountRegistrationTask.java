/*
 * Runs an external-account registration request off the main thread and reports the outcome to a
 * DoregistrationActivity on the UI thread. The constructor captures the credentials and names and
 * builds the host provider from the "doreg" preferences and default resources. doInBackground
 * builds and executes the request. onPostExecute hands that request to onRegistrationResult.
 */
package unnamed;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.ExternalAccountRegistrationRequest;
import ru.pelraro.registration.ui.DoregistrationActivity;
import ru.pelraro.util.log.Log;

public class ExternalAccountRegistrationTask extends AsyncTask<Void, Void, ExternalAccountRegistrationRequest>
{
	private final ApiEnvironment tracker;
	private final String login;
	/**
	 * Weak, so a pending task does not keep the activity alive. If the activity is gone, the
	 * outcome is dropped.
	 */
	private final WeakReference<DoregistrationActivity> activityRef;
	private final String password;
	private final String firstName;
	private final String lastName;
	private static final Log LOG = Log.getLog(ExternalAccountRegistrationTask.class);
	private final String scheme;

	public ExternalAccountRegistrationTask(String login, String password, String firstName, String lastName, String scheme, DoregistrationActivity activity)
	{
		this.login = login;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.scheme = scheme;
		activityRef = new WeakReference<DoregistrationActivity>(activity);
		tracker = new PreferenceHostProvider(activity, "doreg", R.string.doreg_default_scheme, R.string.doreg_default_host);
	}

	@Override
	protected ExternalAccountRegistrationRequest doInBackground(Void... aVoid)
	{
		return runRegistrationRequest(aVoid);
	}

	protected ExternalAccountRegistrationRequest runRegistrationRequest(Void[] params)
	{
		// The activity may already have been collected here, in which case null is passed to the
		// request as is.
		DoregistrationActivity activity = activityRef.get();
		ExternalAccountRegistrationRequest request =
				new ExternalAccountRegistrationRequest(activity, tracker, password, login, firstName, lastName, scheme);
		request.execute();
		return request;
	}

	@Override
	protected void onPostExecute(ExternalAccountRegistrationRequest registrationRequest)
	{
		onRegistrationResult(registrationRequest);
	}

	/**
	 * A NullableResult counts as success. Any other result, including null, is reported as a
	 * failure together with the whole request.
	 */
	protected void onRegistrationResult(ExternalAccountRegistrationRequest request)
	{
		DoregistrationActivity activity = activityRef.get();
		if (activity != null)
		{
			if (request.getResult() instanceof ApiResult.NullableResult)
			{
				activity.onRegistrationSucceeded();
			}
			else
			{
				activity.onRegistrationFailed(request);
			}
		}
	}
}
