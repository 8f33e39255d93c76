/*
 * Collects device, locale, app and SIM operator data once, in the constructor, into final fields.
 * It then renders them either as a JSON string or as URL query parameters. The Play services
 * version and a hashed SIM operator ("connectid") are optional and are left out of both forms when
 * empty. Subclasses reuse the fields through the getters and the protected putIfPresent and
 * appendIfPresent helpers while choosing their own keys.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Log;

public class DeviceInfo2 implements Serializable {
	private static final Log LOG = Log.getLog(DeviceInfo2.class);
	private final String os;
	private final String osVersion;
	private final String model;
	private final String country;
	private final String timezone;
	private final String language;
	private final String id;
	private final String appVersion;
	private final String deviceType;
	private final String deviceName;
	private final String vendor;
	private final String playServicesVersion;
	private final String simOperator;
	
	/**
	 * Screen diagonal in inches from pixels per axis over dots per inch: 1080x1920 at 440 dpi
	 * gives about 2.45 and 4.36 inches, a diagonal near 5.0.
	 */
	private static double getScreenDiagonal(Context ctx){
	    DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

	    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
	    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
	    double diagonal = Math.sqrt(x + y);
	    return diagonal;
	}
	
	public String getId() {
		return id;
	}
	
	public DeviceInfo2(Context context) {
		this.os = "Android";
		osVersion = Build.VERSION.RELEASE;
		vendor = Build.MANUFACTURER;
		// Package name and the app_version string are joined with no separator.
		appVersion = context.getPackageName() + context.getResources().getString(R.string.app_version);
		model = Build.MODEL;
		// Over 6 inches counts as a tablet, so the 5.0-inch example above is a smartphone.
		deviceType = getScreenDiagonal(context) > 6 ? "tablet" : "Smartphone";
		Locale locale = context.getResources().getConfiguration().locale;
		
		// Language and country joined by an underscore, e.g. "en_US"; an empty country leaves a
		// trailing underscore.
		language = locale.getLanguage() + "_" + locale.getCountry();
		country = locale.getCountry();
		timezone = getTimezoneName();
		deviceName = getDeviceName();
		id = new DeviceIdProvider().getDeviceId(context);
		
		// A fixed value rather than one read from the device, so it is never empty and is always
		// emitted as playservices.
		playServicesVersion = String.valueOf(6587000);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Empty when no operator is available, in which case connectid is left out.
		simOperator = tm.getSimOperator();
	}

	public static String getTimezoneName() {
		Date currentDate;
		// The Calendar's GMT zone does not reach the output: only its Date is passed on, and the
		// formatter uses the default time zone, so the string gives the device's current offset.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
				Locale.getDefault());
		currentDate = calendar.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("ZZZZ");
		return dateFormat.format(currentDate);
	}

	public static final String getLocaleString(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage() + "_" +locale.getCountry();
	}
	
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// A case-sensitive prefix check avoids repeating the maker: "Maker" with "X1" gives "Maker
		// X1", while a model already named "Maker X1" is kept as is.
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}
	public String toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("os", os);
			jsonObject.put("os_version", osVersion);
			jsonObject.put("ver", appVersion);
			jsonObject.put("vendor", vendor);
			jsonObject.put("model", model);
			jsonObject.put("device_type", deviceType);
			jsonObject.put("country", country);
			jsonObject.put("language", language);
			jsonObject.put("timezone", timezone);
			jsonObject.put("device_name", deviceName);
			// id goes into the JSON but not into addQueryParams.
			jsonObject.put("id", id);
			putIfPresent(jsonObject, "playservices", getPlayServicesVersion());
            putIfPresent(jsonObject, "connectid", getConnectId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LOG.d(jsonObject.toString());

        return jsonObject.toString();
	}

	public String getOs() {
		return os;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getModel() {
		return model;
	}

	public String getCountry() {
		return country;
	}

	public String getVendor() {
		return vendor;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getLanguage() {
		return language;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getPlayServicesVersion() {
		return playServicesVersion;
	}
	
	public String getConnectId(){
		
		return hashOrNull(simOperator);
	}
	
	public static String hashOrNull(String source) {
        // Null or empty input returns null without hashing.
        return TextUtils.isEmpty(source) ? null : hash(source);
    }
	
	private static String hash(String source){
		
		String result = null;
		try {
			result = Md5Util.md5(source);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
        return result;
    }
	
	public void addQueryParams(Uri.Builder builder) {
		// optional
		appendIfPresent(builder, "playservices", getPlayServicesVersion());
		appendIfPresent(builder, "connectid", getConnectId());
		
		builder.appendQueryParameter("os", os).appendQueryParameter("os_version", osVersion)
			.appendQueryParameter("ver", appVersion).appendQueryParameter("vendor", vendor)
			.appendQueryParameter("model", model).appendQueryParameter("device_type", deviceType)
			.appendQueryParameter("country", country).appendQueryParameter("language", language)
			.appendQueryParameter("timezone", timezone).appendQueryParameter("device_name", deviceName);
	}

	protected void putIfPresent(JSONObject jsonObject, String name, String value) throws JSONException {
		if (!TextUtils.isEmpty(value)) {
			jsonObject.put(name, value);
		}
	}

	protected Uri.Builder appendIfPresent(Uri.Builder builder, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			builder.appendQueryParameter(name, value);
		}
		return builder;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof DeviceInfo2))
			return false;

		DeviceInfo2 that = (DeviceInfo2) o;

		// All 13 fields take part, the same set hashCode uses, so equal objects hash alike.
		if (!appVersion.equals(that.appVersion))
			return false;
		if (!country.equals(that.country))
			return false;
		if (!deviceName.equals(that.deviceName))
			return false;
		if (!id.equals(that.id))
			return false;
		if (!language.equals(that.language))
			return false;
		if (!model.equals(that.model))
			return false;
		if (!os.equals(that.os))
			return false;
		if (!osVersion.equals(that.osVersion))
			return false;
		if (!playServicesVersion.equals(that.playServicesVersion))
			return false;
		if (!simOperator.equals(that.simOperator))
			return false;
		if (!timezone.equals(that.timezone))
			return false;
		if (!deviceType.equals(that.deviceType))
			return false;
		if (!vendor.equals(that.vendor))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = os.hashCode();
		result = 31 * result + osVersion.hashCode();
		result = 31 * result + model.hashCode();
		result = 31 * result + country.hashCode();
		result = 31 * result + vendor.hashCode();
		result = 31 * result + appVersion.hashCode();
		result = 31 * result + deviceType.hashCode();
		result = 31 * result + language.hashCode();
		result = 31 * result + timezone.hashCode();
		result = 31 * result + deviceName.hashCode();
		result = 31 * result + id.hashCode();
		result = 31 * result + playServicesVersion.hashCode();
		result = 31*result + simOperator.hashCode();
		return result;
	}
}
