package unnamed;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.pelraro.amigo.util.ThisApplication;

/**
 * Sends one telemetry record per call as a plain-text POST. The request is built and sent on a
 * background task.
 */
public class TelemetryClient {

    private static TelemetryClient instance = null;
    private final String appName = "amigo_android";
    private final String userAgentHeaderName = "User-Agent";
    private final String userAgentValue = "TelemetryAgent";
    private final String contentTypeHeaderName = "Content-Type";
    private final String contentTypeValue = "application/octet-stream";
    private final String expectHeaderName = "Expect";
    private final String expectValue = "100-continue";
    private final String connectionHeaderName = "Connection";
    private final String connectionValue = "close";
    private final String cookieHeaderName = "Cookie";
    private final String mrcuCookieName = "mrcu";
    private final String vidCookieName = "vid";
    private final String userCookieName = "usr";
    private final String versionCookieName = "ver";
    private final String refCookieName = "ref";
    private final String sdCookieName = "sd";
    private final String mrcuCookie = "mrcu";
    private final String tCookieName = "t";
    private final String telemetryUrl = "https://telemetry.example/sid.818";
    private final String lineFormat = "%s\n";
    private final String telemetryTimeFormat = "T:%s\t";
    private final String responseFormat = "R:%s\t";
    private final String userFormat = "U:%s\t";
    private final String trackingIdFormat = "TI:%s\t";
    private final String userWebFormat = "UW:%s\t";
    private final String clientFormat = "C:%s\t";
    private final String loadTimeFormat = "LT:%s\t";
    private final String userTimeFormat = "UT:%s\t";
    private final String sessionFormat = "S:%s";
    private String appVersion;


    /**
     * If the package lookup fails, appVersion stays null and the ver cookie is left out of every
     * request.
     */
    public TelemetryClient() {
        try {
            appVersion = ThisApplication.context.getPackageManager().getPackageInfo(ThisApplication.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Created on the first call. Later calls share this instance and the appVersion it read then.
     */
    public static TelemetryClient getInstance() {
        if (instance == null) {
            instance = new TelemetryClient();
        }

        return instance;
    }

    /**
     * Matches the name case-insensitively in a "a=b; c=d" string and returns only the text between
     * the first and second '=': "x=a=b" gives "a". Returns "" when the name is absent, when the
     * cookie string is null, or when the matching pair has no value ("x" or "x="), because the
     * exception is swallowed.
     */
    public static String getCookieValue(String cookie, String name) {
        try {
            String[] cookieVals = cookie.split(";");
            for (String v : cookieVals) {
                v = v.trim();
                String[] params = v.split("=");
                String paramName = params[0].toLowerCase().trim();
                if (paramName.equals(name.toLowerCase().trim())) {
                    return params[1].trim();
                }
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Joins entries as "name=value;" in HashMap order: {vid=a, ver=1.2} may give "vid=a;ver=1.2;".
     * Returns null for an empty map, so the caller can leave out the Cookie header entirely.
     */
    private String buildCookieHeader(Map<String, String> cookieMap) {
        String result = "";

        for (Map.Entry<String, String> cookie : cookieMap.entrySet()) {
            result += cookie.getKey() + "=" + cookie.getValue() + ";";
        }

        if (result.equals("")) return null;

        return result;
    }


    public void sendTelemetry(final String userId, final String trackingParam, final String eventTime,
                              final String loadTime, final String userParam,
                              final String clientParam, final String sessionParam, final TelemetryCallback callback) {
        // The POST starts only after the resolver calls back. Each call runs its own task.
        UrlResolver.addListener(ThisApplication.context, new UrlResolver.GpListener() {
            @Override
            public void onGpReceived(String adId) {
                new TelemetrySendTask(userId, trackingParam, eventTime, loadTime, userParam, clientParam, sessionParam, callback).execute();
            }
        });
    }

    /**
     * Runs on the background thread. Returns null on any exception, such as a network or encoding
     * error. An HTTP error status still returns a response.
     */
    private HttpResponse postTelemetry(String userId, String trackingParam, String eventTime,
                                       String loadTime, String userParam,
                                       String clientParam, String sessionParam) {

        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(telemetryUrl);

        // CookieManager returns null when no cookies are stored. getCookieValue then yields "", so
        // the t field is empty and the vid and mrcu cookies are skipped.
        String cookie = CookieManager.getInstance().getCookie("portal.example");

        HttpResponse response;
        try {
            // The body is a first line followed by tab-separated "KEY:value" fields. The final S
            // field has no trailing tab.
            String body = String.format(lineFormat, userId) +
                    String.format(telemetryTimeFormat, trackingParam) +
                    String.format(responseFormat, eventTime) +
                    String.format(userFormat, userId) +
                    String.format(trackingIdFormat, loadTime) +
                    String.format(userWebFormat, userParam) +
                    String.format(clientFormat, clientParam) +
                    String.format(loadTimeFormat, sessionParam) +
                    String.format(userTimeFormat, getCookieValue(cookie, tCookieName)) +
                    String.format(sessionFormat, appName);
            post.setEntity(new StringEntity(body, "UTF-8"));

            post.addHeader(userAgentHeaderName, userAgentValue);
            post.addHeader(contentTypeHeaderName, contentTypeValue);
            post.addHeader(expectHeaderName, expectValue);
            post.addHeader(connectionHeaderName, connectionValue);
            // Only non-empty values become cookies, so an unset value never produces a bare
            // "name=" pair.
            HashMap<String, String> cookieMap = new HashMap<String, String>();
            String vidCookieValue = getCookieValue(cookie, vidCookieName);
            if (vidCookieValue != null && !vidCookieValue.equals(""))
                cookieMap.put(vidCookieName, vidCookieValue);
            String mrcuCookieValue = getCookieValue(cookie, mrcuCookieName);
            if (mrcuCookieValue != null && !mrcuCookieValue.equals(""))
                cookieMap.put(mrcuCookieName, mrcuCookieValue);
            String usrValue = DeviceInfo.getInstallUuid();
            if (usrValue != null && !usrValue.equals("")) {
                cookieMap.put(userCookieName, usrValue);
            }
            if (appVersion != null && !appVersion.equals(""))
                cookieMap.put(versionCookieName, appVersion);
            String refValue = DeviceInfo.getStoredAdId();
            if (refValue != null && !refValue.equals(""))
                cookieMap.put(refCookieName, refValue);
            String sdValue = DeviceInfo.getFirstLaunchTime().toString();
            if (sdValue != null && !sdValue.equals(""))
                cookieMap.put(sdCookieName, sdValue);

            String cookieHeader = buildCookieHeader(cookieMap);
            if (cookieHeader != null)
                post.addHeader(cookieHeaderName, cookieHeader);

            // The request headers are logged only when execute returns. A thrown exception skips
            // the log.
            response = client.execute(post);
            Header[] headers = post.getAllHeaders();
            String headersString = "";
            if (headers != null)
                for (Header h : headers)
                    headersString += h.getName() + ":" + h.getValue() + ";";

            DebugLog.debugLog("TELEMETRY", "header:" + headersString + "\nbody:" + body + "\n");
        } catch (Exception e) {
            response = null;
        }

        return response;
    }

    /**
     * Holds the arguments so postTelemetry runs off the main thread. The callback is then invoked
     * on the main thread from onPostExecute.
     */
    class TelemetrySendTask extends AsyncTask<Void, Integer, Void> {

        HttpResponse response;
        String userId;
        String trackingParam;
        String eventTime;
        String loadTime;
        String userParam;
        String clientParam;
        String sessionParam;
        TelemetryCallback callback;

        public TelemetrySendTask(String userId, String trackingParam, String eventTime,
                                 String loadTime, String userParam,
                                 String clientParam, String sessionParam, TelemetryCallback callback) {
            this.userId = userId;
            this.trackingParam = trackingParam;
            this.eventTime = eventTime;
            this.loadTime = loadTime;
            this.userParam = userParam;
            this.clientParam = clientParam;
            this.sessionParam = sessionParam;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            response = postTelemetry(userId, trackingParam, eventTime, loadTime, userParam, clientParam, sessionParam);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Success means a response arrived. The status code is not checked, and a null
            // callback is allowed.
            if (callback != null) {
                if (response != null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }
        }
    }

    public interface TelemetryCallback {
        void onSuccess();

        void onFailure();
    }

}
