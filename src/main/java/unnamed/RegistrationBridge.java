/*
 * Abstract link between an auth activity and a registration flow. It supplies a fixed package name
 * and a tracking bundle carrying the AppsFlyer ID under "extenid", while subclasses start the flow
 * and report errors.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;

import ru.pelraro.auth.BaseAuthActivity;

public abstract class RegistrationBridge<T extends BaseAuthActivity>
{
	public String getPackageName()
	{
		return "ru.pelraro";
	}

	public Bundle createTrackingBundle(Context context)
	{
		final Bundle bundle = new Bundle();
		bundle.putString("extenid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
		return bundle;
	}

	public abstract void launchRegistrationFlow(T activity, String requestId, String appId, Bundle extra);

	public abstract void notifyError(String type, T activity);
}
