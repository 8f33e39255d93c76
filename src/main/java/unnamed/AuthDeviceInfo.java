/*
 * Sends the DeviceInfo2 data as a smaller JSON object with capitalized keys, packed into one
 * DeviceInfo query parameter rather than one parameter per field.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "AuthDeviceInfo")
public class AuthDeviceInfo extends DeviceInfo2 {
	private static final Log LOG2 = Log.getLog(AuthDeviceInfo.class);

	public AuthDeviceInfo(Context context) {
		super(context);
	}
	
	@Override
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("OS", getOs());
			jsonObject.put("AppVersion", getAppVersion());
			jsonObject.put("Device", getModel());
			jsonObject.put("Timezone", getTimezone());
			// getDeviceName is the static helper that recomputes the name from Build.
			jsonObject.put("DeviceName", getDeviceName());
			// Play services version and connect id are added only when non-empty; on a
			// JSONException the fields put so far are still returned.
			putIfPresent(jsonObject, "playservices", getPlayServicesVersion());
            putIfPresent(jsonObject, "connectid", getConnectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
        LOG2.d(jsonObject.toString());

        return jsonObject.toString();
	}
	
	@Override
	public void addQueryParams(Uri.Builder builder) {
		builder.appendQueryParameter("DeviceInfo", toJson());
	}
}
