/*
 * Registration request body. The constructor stores the given tokens and application id and fills
 * settings with the installed app's version code and the device's default time zone id. status,
 * application and platform keep fixed defaults, and geo_id is never set here.
 */
package ru.pelraro.tapped.retrofit.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.TimeZone;

import ru.pelraro.amigo.util.ThisApplication;

public class SiliconeRegister {
    public class Client {
        String version;
    }

    public class Settings {
        Client client;
        String client_time_zone;
        String geo_id;
    }

    String token;
    String status = "0";
    String application = "go";
    Settings settings = new Settings();
    String old_token;
    String application_id;
    String platform = "android";

    public SiliconeRegister(String token, String old_token, String application_id) {
        int version = getAppVersion();
        String timezone = TimeZone.getDefault().getID();

        settings.client = new Client();

        // The int version code is stored as text, so 42 becomes "42".
        settings.client.version = new Integer(version).toString();
        settings.client_time_zone = timezone;

        this.token = token;
        this.application_id = application_id;
        this.old_token = old_token;
    }

    /**
     * Reads this app's own version code through the static ThisApplication.context, which must be
     * set before any instance is built. A lookup failure is rethrown as an unchecked
     * RuntimeException.
     */
    private static int getAppVersion() {
        Context context = ThisApplication.context;
        int result;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return result;
    }

}
