/*
 * Works out on startup whether the installed app version is a first install, an upgrade or
 * unchanged. It compares the version code saved as Gson JSON in private shared preferences with
 * the one the package manager reports. init creates the single instance and runs the check
 * synchronously, so the callback fires before init returns, and getCurrentVersion then serves the
 * version read during that check. The saved value is overwritten with the current version before
 * the callback runs, so the next launch compares against this one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ru.pelraro.amigo.util.ThisApplication;

public class AppVersionChecker {

    /**
     * Set once by init; both static methods decide what to do by testing whether it is null.
     */
    private static AppVersionChecker instance = null;

    public static class AppVersionInfo {
        private int versionCode;
        private String versionName;

        /**
         * Instances come only from checkVersion or from Gson, which fills the two fields
         * reflectively when it parses the saved JSON.
         */
        private AppVersionInfo() {
        }

        public int getVersionCode() {
            return versionCode;
        }

        @Override
        public String toString() {

            return AppVersionInfo.class.getName() + "[" + versionName + ", " + versionCode + "]";
        }

    }

    private AppVersionInfo currentVersion;

    private AppVersionChecker() {
    }

    private void checkVersion(AppVersionCallback callback) {

        final String PREFS_KEY = "APPVERSION_PREFS";
        SharedPreferences prefs = ThisApplication.context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        Gson jsonParser = new GsonBuilder().create();
        // Null when nothing was ever saved under this key, which is what leads to onFirstInstall.
        String oldVersionJson = prefs.getString("CURRENT_APPVERSION_KEY", null);

        AppVersionInfo oldVersion = null;
        AppVersionInfo newVersion = new AppVersionInfo();

        if (oldVersionJson != null) {
            oldVersion = jsonParser.fromJson(oldVersionJson, AppVersionInfo.class);
        }

        Context context = ThisApplication.context;
        String packageName = context.getPackageName();
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            newVersion.versionCode = pInfo.versionCode;
            newVersion.versionName = pInfo.versionName;

            currentVersion = newVersion;
            prefs.edit().putString("CURRENT_APPVERSION_KEY", jsonParser.toJson(currentVersion)).apply();

        } catch (PackageManager.NameNotFoundException e) {
            // Looks up the app's own package; the checked exception is rethrown unchecked so init
            // need not declare it.
            throw new RuntimeException("Could not get package name: " + e);
        }

        // Only versionCode is compared. A saved 41 with an installed 42 gives onUpgrade(41, 42),
        // while a saved 42 or 43 with an installed 42 both give onSameVersion.
        if (oldVersion == null) {
            callback.onFirstInstall(currentVersion);
        } else if (oldVersion.getVersionCode() < currentVersion.getVersionCode()) {
            callback.onUpgrade(oldVersion, currentVersion);
        } else {
            callback.onSameVersion(currentVersion);
        }

    }

    /**
     * Call this only once inside your Application class
     */
    public static AppVersionChecker init(AppVersionCallback callback) {
        // A second call throws instead of re-running the check, because the first call has already
        // overwritten the saved version.
        if (instance != null) {
            throw new IllegalArgumentException("Call it once inside Application class");
        }

        instance = new AppVersionChecker();
        instance.checkVersion(callback);

        return instance;
    }

    public static AppVersionInfo getCurrentVersion() {
        if (instance == null) {
            throw new IllegalStateException("Call method check first");
        }

        return instance.currentVersion;
    }

    public interface AppVersionCallback {
        /**
         * Called when no stored version could be read.
         */
        void onFirstInstall(AppVersionInfo currentVersion);

        void onUpgrade(AppVersionInfo oldVersion, AppVersionInfo newVersion);

        void onSameVersion(AppVersionInfo currentVersion);
    }

}
