/*
 * Collects device and install identifiers and builds the app's user agent from them. Values that
 * must stay stable (the device hash, install UUID, install time and referrer) are computed once
 * and saved through AppPreferences, and later calls return the saved copy. getUserAgent combines
 * the WebView's default agent string with markers for channel, device hash and app version.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import ru.pelraro.amigo.R;

public class DeviceInfo {

    public static final String getDeviceHash(Context context) {
        String res;
        // All four inputs are read on every call, even when a saved id is returned below.
        String androidId = getAndroidId(context), deviceImei = getDeviceImei(context), serial = getSerial(), gmail = getGoogleAccountName(context);
        res = AppPreferences.getInstance().getDeviceId();
        if (res == null) {
            // String concatenation turns any null input into the text "null" before hashing.
            res = md5(androidId + deviceImei + serial + gmail);
            AppPreferences.getInstance().setDeviceId(res);
        }

        return res;
    }

    public static final Long getFirstLaunchTime() {
        Long res = AppPreferences.getInstance().getInstallTime();
        // A saved value of 0 means no time was recorded yet; recordInstallTime saves one and
        // returns it.
        if (res == 0) res = AppPreferences.getInstance().recordInstallTime();
        return res;
    }

    public static final String getInstallUuid() {
        String res = AppPreferences.getInstance().getBid();
        if (res == null) {
            res = UUID.randomUUID().toString();
            AppPreferences.getInstance().setBid(res);
        }
        return res;
    }

    public static final String getStoredAdId() {
        return AppPreferences.getInstance().getReferrerGp();
    }

    public static final String getReferer(Context context) {
        String referer = null;
        // Without an uploaded partner, the method returns null without consulting preferences or
        // resources.
        if (PartnerPrefs.getInstance().isUploadedPartner()) {
            referer = AppPreferences.getInstance().getReferer();
            if (referer == null) {
                try {
                    referer = context.getResources().getString(R.string.default_referer);
                } catch (Throwable e) {
                    DebugLog.debugLog("MailRuUtils Referer:", e.getLocalizedMessage());
                    return null;
                }

                // An empty default_referer string gives null and is not saved, so the resource is
                // read again on the next call.
                if (referer.equals("")) {
                    return null;
                } else {
                    AppPreferences.getInstance().setReferer(referer);
                }
            }
        }

        return referer;
    }


    public static final Boolean isTrackingAllowed() {
        return PartnerPrefs.getInstance().isTermParseFailed();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getGoogleAccountName(Context context) {
        String res = "";
        try {
            AccountManager manager = AccountManager.get(context);
            // Only the first account of the "com.google" type is used, and any failure leaves the
            // empty string.
            Account[] accountsArray = manager.getAccountsByType("com.google");
            if (accountsArray.length > 0) {
                Account account = accountsArray[0];
                res = account.name;
            }
        } catch (Throwable e) {
            // skip
        }

        return res;
    }

    public static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static String md5(String id) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(id.getBytes());
            // BigInteger drops leading zero bits, so a digest starting with byte 0x0f yields 31
            // hex digits; the loop pads it back to 32.
            String res = new BigInteger(1, bytes).toString(16);
            while (res.length() < 32) {
                res = "0" + res;
            }
            return res;
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debugLog("MailRuUtils MD5:", e.getLocalizedMessage());
        }

        return null;
    }

    @SuppressLint("NewApi")
    public static String getSerial() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) return Build.SERIAL;
        else return "sdk < 9";
    }

    public static String normalize(String s) {
        // Lowercases, then removes every non-word character and underscore except spaces, then
        // trims: "Hello, World_!" becomes "hello world".
        return ((s != null) ? s.toLowerCase().replaceAll("(?! )[\\W\\_]", "").trim() : null);
    }

    public static String getUserAgent(Context context) {
        // A temporary WebView is created only to read the platform's default user agent and is
        // destroyed at once.
        WebView defaultWebView = new WebView(context);
        String res = defaultWebView.getSettings().getUserAgentString();
        defaultWebView.destroy();

        String uuid = getDeviceHash(context);
        String channel = getReferer(context);

        String appVersion = null;
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A fixed app marker is always appended. Each following suffix is added only when its
        // value is non-null, in the order channel, device hash, version.
        res += " AMIGOAPP";
        if (channel != null) res += " CHANNEL_" + channel;
        if (uuid != null) res += " UUID_" + uuid;
        if (appVersion != null) res += " APP_VERSION_" + appVersion;

        return res;
    }
}
