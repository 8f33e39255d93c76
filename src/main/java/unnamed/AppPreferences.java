/*
 * Keeps the app's persisted settings in one private SharedPreferences file, reached through a
 * lazily created single instance. Generic get and put methods read with a default, or write and
 * commit at once. Named accessors on top of them fix each setting's key and its default when
 * unset. A second path buffers several int and long writes in one editor, opened by beginEdit and
 * committed by endEdit.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;

public class AppPreferences {
    private static AppPreferences instance;
    /**
     * Reads go straight to this store, so values written through the shared editor are not visible
     * until endEdit commits.
     */
    private SharedPreferences preferences;

    /**
     * Exists only between beginEdit and endEdit; the buffered put methods need it to be non-null.
     */
    private SharedPreferences.Editor editor;

    private AppPreferences() {
        // Reads ThisApplication.context, so the first getInstance call must happen after that
        // context is set.
        preferences = ThisApplication.context.getSharedPreferences("ru.pelraro.search", Context.MODE_PRIVATE);
    }

    /**
     * Created on first use and kept for the process lifetime, with no synchronization around the
     * null check.
     */
    public static AppPreferences getInstance() {
        if (instance == null)
            instance = new AppPreferences();

        return instance;
    }

    // Opens a shared editor for the buffered put methods; endEdit commits it.
    public void beginEdit() {
        editor = preferences.edit();
    }

    public void endEdit() {
        // commit writes synchronously and only then is the editor dropped; calling endEdit without
        // beginEdit fails on the null editor.
        editor.commit();
        editor = null;
    }

    public String getStringOrDefault(String key, String def) {
        // The default is returned only when the key is absent; a stored value, including an empty
        // string, is returned as stored.
        return preferences.getString(key, def);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        // Each call opens its own editor and commits it at once, independent of the shared
        // buffered editor.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void putLongBuffered(String key, long value) {
        // Only stages the value; it reaches storage when endEdit commits, and it fails if
        // beginEdit was not called first.
        editor.putLong(key, value);
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putIntBuffered(String key, int value) {
        editor.putInt(key, value);
    }

    public String getDeviceId() {
        return getString("deviceId");
    }

    public void setDeviceId(String deviceId) {
        putString("deviceId", deviceId);
    }

    public String getReferrerGp() {
        // Falls back to "700000" when no value was stored, so callers never get null from this
        // getter.
        return getStringOrDefault("referer_gp", "700000");
    }

    public void setReferrerGp(String referrerGp) {
        putString("referer_gp", referrerGp);
    }

    public String getReferer() {
        return getString("referer");
    }

    public void setReferer(String referer) {
        putString("referer", referer);
    }

    public String getBid() {
        return getString("bid");
    }

    public void setBid(String bid) {
        putString("bid", bid);
    }

    public String getLanguage() {
        return getString("language_v.1");
    }

    public void setLanguage(String language) {
        putString("language_v.1", language);
    }

    public String getOldNotifRegId() {
        return getString("notifOldRegId_v.2");
    }

    public void setOldNotifRegId(String regId) {
        putString("notifOldRegId_v.2", regId);
    }

    public String getNotifRegId() {
        return getString("notifRegId_v.2");
    }

    public void setNotifRegId(String regId) {
        putString("notifRegId_v.2", regId);
    }

    public String getAccountName() {
        return getString("suncAccountName_v.1");
    }

    public void setAccountName(String name) {
        putString("suncAccountName_v.1", name);
    }

    public String getAccountType() {
        return getString("suncAccountType_v.1");
    }

    public void setAccountType(String type) {
        putString("suncAccountType_v.1", type);
    }

    public void setAccountToken(String token) {
        putString("suncAccountToken_v.1", token);
    }

    public LoginExternalType getRecommendsLoginType() {
        // The raw string, possibly null when unset, is passed to LoginExternalType.fromString,
        // which does all the parsing.
        return LoginExternalType.fromString(getString("recommends_logged_in_type_v.1"));
    }

    public void setRecommendsLoginType(LoginExternalType type) {
        // type must be non-null, because toString is called on it directly.
        putString("recommends_logged_in_type_v.1", type.toString());
    }

    public void setRecommendsUserHash(String hash) {
        putString("recommends_user_hash_v.1", hash);
    }

    public String getRecommendsUserHash() {
        return getString("recommends_user_hash_v.1");
    }

    public boolean isFirstSearch() {
        return getBoolean("firstSearch_v.1", true);
    }

    public void setFirstSearch(boolean isFirstSearch) {
        putBoolean("firstSearch_v.1", isFirstSearch);
    }

    public boolean isSendMailRuNotifEnabled() {
        return getBoolean("notifSendMailRu_v.2", false);
    }

    public void setSendMailRuNotifEnabled(boolean isEnabled) {
        putBoolean("notifSendMailRu_v.2", isEnabled);
    }

    public boolean isUserHashSent() {
        return getBoolean("notify_userHashSended_v.1", false);
    }

    public void setUserHashSent(boolean isSent) {
        putBoolean("notify_userHashSended_v.1", isSent);
    }

    public boolean isGcmInitialized() {
        return getBoolean("notifGcmInit_v.2", false);
    }

    public void setGcmInitialized(boolean isInitialized) {
        putBoolean("notifGcmInit_v.2", isInitialized);
    }

    public boolean isAuthMotivated() {
        return getBoolean("motivateAyth_v.1", false);
    }

    public void setAuthMotivated(boolean isMotivated) {
        putBoolean("motivateAyth_v.1", isMotivated);
    }

    public boolean isAuthCloseClicked() {
        return getBoolean("recommends_auth_close_clicked_v.1", false);
    }

    public void setAuthCloseClicked(boolean isAuthClicked) {
        putBoolean("recommends_auth_close_clicked_v.1", isAuthClicked);
    }

    public boolean isPulseBannerClosed() {
        return getBoolean("RECOMMENDS_PULSE_BANNER_CLOSED_v.1", false);
    }

    public void setPulseBannerClosed(boolean isClosed) {
        putBoolean("RECOMMENDS_PULSE_BANNER_CLOSED_v.1", isClosed);
    }
    public boolean isLicenseAccepted() {
        // When the must-accept flag is false or unset this returns true without reading the
        // accepted flag; only when it is true does the stored acceptance decide. For example,
        // must-accept true with nothing stored yields false.
        return getBoolean("MUST_ACCEPT_LICENSE_v.1", false) ? getBoolean("licenseAccepted_v.1", false) : true;
    }

    public void setLicenseAccepted(boolean accepted) {
        putBoolean("licenseAccepted_v.1", accepted);
    }

    public void setMustAcceptLicense(boolean accept) {
        putBoolean("MUST_ACCEPT_LICENSE_v.1", accept);
    }

    public int getFloatingWidgetEnabled() {
        // Integer.MIN_VALUE is the default, so callers can tell "never set" apart from any value
        // actually stored.
        return getInt("floatingWidgetEnabled_v.1", Integer.MIN_VALUE);
    }

    public void setFloatingWidgetEnabled(int isEnabled) {
        putInt("floatingWidgetEnabled_v.1", isEnabled);
    }

    public int getNotifAppVersion() {
        return getInt("notifAppVersion_v.2", Integer.MIN_VALUE);
    }

    public void setNotifAppVersion(int version) {
        putInt("notifAppVersion_v.2", version);
    }

    public String getGeolocationPermission() {
        String perm = getString("geolocation_permission_v.1");
        // A missing value is read as the ask-first state; the default is not written back to
        // storage.
        if(perm == null)
            perm = "GEOLOCATION_PERMISSION_ASK_FIRST";

        return perm;
    }

    public void setGeolocationPermission(String perm) {
        putString("geolocation_permission_v.1", perm);
    }

    public Long getInstallTime() {
        // Returns 0 until recordInstallTime has run once, which lets callers detect a first
        // launch.
        return getLong("installTime_v.1", 0);
    }

    public Long recordInstallTime() {
        // Stores and returns the same wall-clock value in milliseconds, so the caller's copy
        // matches what was persisted.
        Long time = System.currentTimeMillis();
        putLong("installTime_v.1", time);
        return time;
    }
}
