/*
 * Builds request URLs from a scheme and host stored in default SharedPreferences under keys
 * prefixed per alias, falling back to resource defaults. It also supplies the user agent and
 * appends fixed platform parameters, device information, the advertising id and optional Bundle
 * extras to each URL. sign adds the signature from a SignatureProvider as the last parameter.
 * resetDefaults removes the stored keys so the defaults take effect again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PreferenceHostProvider")
public class PreferenceHostProvider implements ApiEnvironment {
    public static final String SCHEME_PREFIX = "ru.pelraro.preference_scheme_";
    public static final String HOST_PREFIX = "ru.pelraro.preference_host_";
    private static final Log LOG = Log.getLog(PreferenceHostProvider.class);
    private final Context applicationContext;
    private final SharedPreferences preferences;
    private final String schemeKey;
    private final String hostKey;
    private final String defScheme;
    private final String defHost;
    private Bundle options;

    public PreferenceHostProvider(Context context, String host, int defScheme, int defHost) {
        this(context, host, defScheme, defHost, null);
    }

    /**
     * Defaults are resolved from resources once, here, but stored values are read on every call.
     * Example: alias "registration" reads key "ru.pelraro.preference_host_registration".
     */
    public PreferenceHostProvider(Context context, String alias, int defScheme, int defHost, Bundle options) {
        this.applicationContext = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        schemeKey = SCHEME_PREFIX + alias;
        hostKey = HOST_PREFIX + alias;
        this.defScheme = context.getString(defScheme);
        this.defHost = context.getString(defHost);
        this.options = options;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public String getHostKey() {
        return hostKey;
    }

    public String getSchemeKey() {
        return schemeKey;
    }

    public String getScheme() {
        return preferences.getString(schemeKey, defScheme);
    }

    public String getHost() {
        return preferences.getString(hostKey, defHost);
    }

    @Override
    public Uri.Builder getUrlBuilder() {
        // Host uses encodedAuthority, so a stored value such as "host:8080" is used as written,
        // with its port and without re-encoding.
        return new Uri.Builder().scheme(getScheme()).encodedAuthority(getHost());
    }

    @Override
    public String getUserAgent() {
        // If package info cannot be read, the error is logged and only this prefix is returned.
        String userAgent = "mobmail android ";
        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
            userAgent += packageInfo.versionName + ' ' + packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("error while retrieving app version info", e);
        }
        return userAgent;
    }

    @Override
    public void getPlatformSpecificParams(Uri.Builder urlBuilder) {
        DeviceIdentity deviceInfoProvider = DeviceIdentity.create(applicationContext);
        // Device info, the advertising id and extras are added after these fixed parameters;
        // Uri.Builder keeps insertion order.
        urlBuilder.appendQueryParameter("mp", "android")
                .appendQueryParameter("mmp", "mail")
                .appendQueryParameter("DeviceID", deviceInfoProvider.getId())
                .appendQueryParameter("client", "mobile");
        getDeviceInfo(deviceInfoProvider).addQueryParams(urlBuilder);
        final String advertisingId = getAdvertisingId();
        if (advertisingId != null) {
            urlBuilder.appendQueryParameter("idfa", advertisingId);
        }
        // Without options no extras are added, which also keeps appendExtraIfExists from touching
        // a null Bundle. Each extra is renamed: for example, the Bundle key "authFirst" is sent as
        // query "first".
        if (options != null) {
            appendExtraIfExists(urlBuilder, "appsflyerid", "extenid");
            appendExtraIfExists(urlBuilder, "current", "authCurrent");
            appendExtraIfExists(urlBuilder, "first", "authFirst");
        }
    }

    private void appendExtraIfExists(Uri.Builder urlBuilder, String key, String extra) {
        String value = options.getString(extra);
        if (value != null) {
            urlBuilder.appendQueryParameter(key, value);
        }
    }

    @Override
    public void sign(Uri.Builder urlBuilder, SignatureProvider signatureProvider) {
        urlBuilder.appendQueryParameter("md5_signature", signatureProvider.getSignature());
    }

    /**
     * A serialized "deviceInfo" option overrides the identity's own info; the cast fails if the
     * stored value is another type.
     */
    protected DeviceInfo2 getDeviceInfo(DeviceIdentity deviceInfoProvider) {
        if (options != null && options.containsKey("deviceInfo")) {
            return (DeviceInfo2) options.getSerializable("deviceInfo");
        }
        return deviceInfoProvider.getInfo();
    }

    protected String getAdvertisingId() {
        return NetworkUtils.getAdvertisingId(applicationContext);
    }

    /**
     * The host argument is the alias used at construction. apply updates the in-memory preferences
     * at once, so the next getScheme/getHost call returns the defaults.
     */
    public static void resetDefaults(Context context, String host) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String schemeKey = SCHEME_PREFIX + host;
        String hostKey = HOST_PREFIX + host;
        preferences.edit().remove(schemeKey).remove(hostKey).apply();
    }
}
