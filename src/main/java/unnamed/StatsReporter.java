/*
 * Sends a statistics request when start is called. It gathers device ids, app version, kind, type,
 * a referrer value and two optional cookie values into one query string on a fixed version URL.
 * The request is handed to MrbService through an Intent extra named url. On first start a second
 * request is sent with type install and term_parse_failed set. PartnerManager is initialized last.
 * All state is static, and the synchronized static methods share the class lock, so calls run one
 * at a time.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.mrb.MrbService;

/**
 * Sending statistics data to MRB.
 */
public final class StatsReporter {

    /**
     * The application context is kept instead of the caller's, so no Activity is held in this
     * static field.
     */
    private static Context appContext = null;

    private static String versionName = null;
    private static String versionUrl = "http://updates.portal.example/mobile_update/1/version.txt";

    private static String guid = null;
    private static String bid = null;
    private static String type = null;
    private static String kind = null;
    /**
     * Sent unchanged as the rfr parameter.
     */
    private static String referrer = "$__REF";

    public static synchronized void start(Context appContext, String kind, String type) {
        Map<String, String> map = new HashMap<String, String>();
        // Only the application context is stored, while the device hash and package lookups below
        // still use the given context.
        StatsReporter.appContext = appContext.getApplicationContext();
        StatsReporter.kind = kind;
        StatsReporter.type = type;

        // Stored in static fields, so later calls overwrite the values of earlier ones.
        StatsReporter.guid = DeviceInfo.getDeviceHash(appContext);
        StatsReporter.bid = DeviceInfo.getInstallUuid();

        try {
            // If the package lookup fails, versionName keeps its earlier value, null on the first
            // call, and the ver parameter gets the text null.
            StatsReporter.versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        map.put("kind", StatsReporter.kind);
        map.put("type", StatsReporter.type);
        map.put("GUID", StatsReporter.guid);
        map.put("BID", StatsReporter.bid);
        map.put("ver", StatsReporter.versionName);
        map.put("rfr", StatsReporter.referrer);

        // The cookies stored for that domain are read once, and both values below are extracted
        // from that one string.
        final String cookies = CookieManager.getInstance().getCookie("portal.example");

        {
            // Each cookie value is added only when non-empty, so missing cookies add no parameter.
            final String mrcu = TelemetryClient.getCookieValue(cookies, "mrcu");
            if (!TextUtils.isEmpty(mrcu)) {
                map.put("mrcu", mrcu);
            }
        }

        {
            final String vid = TelemetryClient.getCookieValue(cookies, "vid");
            if (!TextUtils.isEmpty(vid)) {
                map.put("vid", vid);
            }
        }

        String url = buildUrl(map);

        Intent intent = new Intent(appContext, MrbService.class)
                .putExtra("url", url);

        appContext.startService(intent);

        // Receives the same map; it copies the map before changing it.
        sendInstallPing(map);

        // Runs after both requests have been handed to the service.
        PartnerManager.init(appContext, kind, type);
    }

    public static synchronized String buildUrl(Map<String, String> map) {
        String url = StatsReporter.versionUrl;

        // корректно подставляем знаки ? и & в строку запроса
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String prefix = i == 0 ? "?" : "&";
            i++;
            url += prefix + entry.getKey() + "=" + entry.getValue();
        }
        return url;
    }

    /// при первом запуске посылаем ping с type=install и term_parse_failed=1
    /// и полными параметрами запроса
    private static synchronized void sendInstallPing(Map<String, String> map) {

        // The copy lets the type and flag below be replaced without changing the caller's map.
        map = new HashMap<String, String>(map);

        // Whether this is a first start is decided by PartnerPrefs; otherwise no install request
        // is sent.
        if (PartnerPrefs.getInstance().isFirstStart()) {
            map.put("type", "install");
            map.put("term_parse_failed", "1");

            String url = buildUrl(map);

            Intent intent = new Intent(appContext, MrbService.class)
                    .putExtra("url", url);

            appContext.startService(intent);
        }
    }
}
