/*
 * Carries the same fields as DeviceInfo2, but the JSON uses partly renamed keys (version, type),
 * and id is also added to the query string.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Log;

public class ExtendedDeviceInfo extends DeviceInfo2 {
	private static final Log LOG3 = Log.getLog(ExtendedDeviceInfo.class);
	
	public ExtendedDeviceInfo(Context context) {
		super(context);
	}
	
	@Override
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("os", getOs());
			jsonObject.put("os_version", getOsVersion());
			jsonObject.put("version", getAppVersion());
			jsonObject.put("vendor", getVendor());
			jsonObject.put("model", getModel());
			jsonObject.put("type", getDeviceType());
			jsonObject.put("country", getCountry());
			jsonObject.put("language", getLanguage());
			jsonObject.put("timezone", getTimezone());
			jsonObject.put("device_name", getDeviceName());
			jsonObject.put("id", getId());
			// Put without the emptiness check; org.json drops a key whose value is null, so a null
			// connect id still leaves connectid out.
			jsonObject.put("playservices", getPlayServicesVersion());
            jsonObject.put("connectid", getConnectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LOG3.d(jsonObject.toString());

        return jsonObject.toString();
	}
	
	@Override
	public void addQueryParams(Uri.Builder builder) {
		super.addQueryParams(builder);
		// Appended after every inherited parameter, since the base query string omits id.
		builder.appendQueryParameter("id", getId());
	}
}
