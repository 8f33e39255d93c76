/*
 * Sends tracking URLs passed in by start intents as HTTP GET requests, one at a time, and keeps
 * failed or not-yet-ready URLs in PartnerPrefs for later. onStartCommand hands the "url" extra to
 * processUrl, which waits for a UrlResolver callback, fills the ad-id placeholder and passes the
 * result to handleUrl. handleUrl allows one request per "type=" category at a time and queues a
 * SendUrlTask on the single-thread executor. onSendResult then either saves the URL and schedules
 * a retry in 30 minutes, or removes it and resends everything saved. urlMap and the saved JSON
 * array are shared between the callbacks, the executor and the scheduler.
 */
package ru.pelraro.amigo.mrb;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.HttpTransport;

import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.PartnerPrefs;
import unnamed.UrlResolver;

public class MrbService extends Service {
    private ExecutorService executor;
    private ScheduledExecutorService scheduler;
    private Context context;

    @Override
    public void onCreate() {
        // One thread each, so sends run in order and scheduled passes run one after another.
        executor = Executors.newFixedThreadPool(1);
        scheduler = Executors.newScheduledThreadPool(1);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        context = getApplicationContext();
        processUrl(url);
        // A killed service is not restarted; unsent URLs survive only in PartnerPrefs.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending sends and scheduled retries are dropped, not run.
        executor.shutdownNow();
        scheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Maps category to URL for each request in flight, so a second URL of the same category is not
     * sent until the first finishes.
     */
    private BiMap<String, String> urlMap = new BiMap<String, String>();

    public void handleUrl(String url) {
        try {
            // Example: "...?type=install&x=1" gives the category "install". With no "type=" at
            // all, group throws and the catch below drops the URL; an empty category is skipped
            // too.
            Pattern pattern = Pattern.compile("type=(\\w*)");
            Matcher matcher = pattern.matcher(url);
            matcher.find();
            String category = matcher.group(1);

            if (category != null && category.length() > 0) {
                // A URL whose category is already in flight is neither sent nor saved.
                if (!urlMap.containsKey(category)) {
                    urlMap.put(category, url);
                    executor.execute(new SendUrlTask(url));
                }
            }
        } catch (Throwable e) {}
    }

    public void processUrl(final String link) {
        UrlResolver.addListener(this, new UrlResolver.GpListener() {
            @Override
            public void onGpReceived(String result) {
                // the callback value is not used; the original link is processed
                String url = link;
                // Removed first, so a URL loaded back from storage by sendOldUrls is not stored
                // twice when it is saved again below or on failure.
                removeOldUrl(url);
                if (url.contains("$__REF")) {
                    String adId = DeviceInfo.getStoredAdId();
                    // Without a stored ad id, the URL is kept for a later pass and not sent.
                    if (adId == null) {
                        saveOldUrl(url);
                        return;
                    }

                    // Example: "a?type=install&id=$__REF" with ad id "X" becomes
                    // "a?type=install&id=X".
                    url = url.replace("$__REF", adId);
                    if (!DeviceInfo.isTrackingAllowed()) {
                        url = url.replace("&term_parse_failed=1", "");
                    }
                }

                handleUrl(url);
            }
        });
    }

    public void sendOldUrls() {
        DebugLog.debugLog("MrbService", "Start sendOldUrl");

        // Each saved URL goes through processUrl again, which removes it from storage before
        // sending it or saving it anew.
        JSONArray sendUrl = loadOldUrls();
        for (int i = 0; i < sendUrl.length(); ++i) {
            String sendUrlString= null;
            try {
                sendUrlString = sendUrl.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            processUrl(sendUrlString);
        }
    }

    public void scheduleRetry() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                sendOldUrls();
            }
        };

        // 1800 seconds is 30 minutes; each failure schedules its own pass.
        scheduler.schedule(runnable, 1800, TimeUnit.SECONDS);
    }

    public void onSendResult(boolean failed, String url) {
        if (failed) {
            saveOldUrl(url);
            scheduleRetry();
        } else {

            // Read before removeByValue below clears the pairing.
            String category = urlMap.getKey(url);
            // A successful "install" request marks the first start as done.
            if ("install".equals(category)) {
                PartnerPrefs.getInstance().setFirstStart(false);
            }

            removeOldUrl(url);
            // After a success, every saved URL is tried again at once.
            sendOldUrls();
        }
        // Frees the category in both outcomes, so the next URL of that type can be sent.
        urlMap.removeByValue(url);
    }

    private JSONArray loadOldUrls() {
        // Stored as {"sendUrl": [...]}; a missing or unparsable value gives an empty array.
        String jsonSrting = PartnerPrefs.getInstance().getOldSendUrl();
        JSONArray savedUrls = new JSONArray();

        if (jsonSrting != null) {
            try {
                JSONObject rawUrls = new JSONObject(jsonSrting);
                savedUrls = rawUrls.getJSONArray("sendUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return savedUrls;
    }

    private void saveUrls(JSONArray savedUrls) {
        JSONObject jsonUrls = new JSONObject();
        try {
            jsonUrls.put("sendUrl", savedUrls);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sendUrlString = jsonUrls.toString();
        PartnerPrefs.getInstance().setOldSendUrl(sendUrlString);
    }

    /**
     * A synchronized read-modify-write, so a save and a remove from different threads can't lose
     * each other's change; duplicates are appended as they are.
     */
    public synchronized void saveOldUrl(String url) {
        JSONArray savedUrls = loadOldUrls();
        savedUrls.put(url);
        saveUrls(savedUrls);
    }

    /**
     * Rebuilds the array without any entry equal to url, so all copies go.
     */
    public synchronized void removeOldUrl(String url) {
        JSONArray newUrls = new JSONArray();
        JSONArray oldUrls = loadOldUrls();

        for (int i = 0; i < oldUrls.length(); i++) {
            String oldUrl = null;
            try {
                oldUrl = oldUrls.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!oldUrl.equals(url)) {
                newUrls.put(oldUrl);
            }
        }

        saveUrls(newUrls);
    }

    class SendUrlTask implements Runnable {
        private String url;
        private boolean  failed = false;
        HttpResponse response = null;

        private SendUrlTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Runs on the executor thread; onSendResult is called from here too, not on the
                // main thread.
                response = HttpTransport.doGet(url, null, null);
                // An error status (4xx, 5xx) fails the send as a lost connection does.
                failed = response.getStatusLine().getStatusCode() >= 400;
                DebugLog.debugLog("MrbService", "send url: " + url);
            } catch (ClientProtocolException e) {
                failed = true;
                e.printStackTrace();
            } catch (IOException e) {
                failed = true;
                e.printStackTrace();
            }
            onSendFinished();
        }

        public void onSendFinished() {
            onSendResult(failed, url);
        }
    }

    /**
     * Two hash maps kept in step, so a pair can be found from either side; every method locks the
     * same instance.
     */
    public class BiMap<KEY, VALUE> {
        private final Map<KEY, VALUE> forward = new HashMap<KEY, VALUE>();
        private final Map<VALUE, KEY> reverse = new HashMap<VALUE, KEY>();

        public synchronized void put(KEY key, VALUE value) {
            // Nulls are rejected, so neither map ever holds a null key.
            if (key == null || value == null) {
                throw new IllegalArgumentException();
            }

            forward.put(key, value);
            reverse.put(value, key);
        }

        public synchronized KEY getKey(VALUE value) {
            return reverse.get(value);
        }

        public synchronized boolean containsKey(KEY key) {
            return forward.containsKey(key);
        }

        public synchronized void removeByValue(VALUE value) {
            KEY key = reverse.get(value);
            forward.remove(key);
            reverse.remove(value);
        }
    }
}
