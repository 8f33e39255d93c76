/*
 * Asks a remote conversion endpoint which campaign brought the install, and extracts a six-digit
 * gp from the first event's campaign name. requestLoad marks a request as pending in
 * AppPreferences and resets the attempt count. load then starts an AdWordsTask, which reads the
 * advertising id, sends the event through the Retrofit AdWordsAPI off the main thread and delivers
 * a (gp, failed) pair back on it. A non-null gp clears the pending flag and reaches the caller.
 * Anything else schedules another load 30 seconds later, until the persisted count reaches 10.
 * Because the flag and the count are persisted, loadIfRequested can resume after a restart and
 * stop can block later attempts.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.my.tracker.MyTracker;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

import ru.pelraro.amigo.util.adwords.AdWordsAPI;

public class AdWordsLoader {

    private static final String SERVER_URL = "https://www.googleadservices.com/pagead/conversion/app/1.0/";

    /**
     * Persisting the attempt count lets the ten-attempt limit survive a process restart.
     */
    private static final String ADWORDS_CURRENT_RETRY_PREFS = "ADWORDS_CURRENT_RETRY_PREFS";
    /**
     * The pending flag is set by requestLoad and cleared on success, on exhaustion, by stop and by
     * reset.
     */
    private static final String ADWORDS_UPDATE_REQUESTED_PREFS = "ADWORDS_UPDATE_REQUESTED_PREFS";
    /**
     * Created without a looper argument, so it posts to the thread that first called getInstance;
     * the 30-second retries run there.
     */
    private final Handler handler;
    private final AdWordsAPI api;

    /**
     * -1 means not yet read: getRetryCount loads the persisted value while this stays negative.
     */
    private int retryCount = -1;
    private Context context;
    /**
     * Held only in memory; stop also persists a count of 10 so attempts stay blocked after a
     * restart.
     */
    private boolean enabled = true;

    private static AdWordsLoader instance;

    /**
     * Builds the Retrofit client once. The interceptor adds a User-Agent header carrying the app's
     * version name; if the package lookup fails, the request goes out without it.
     */
    private AdWordsLoader(final Context context) {
        this.handler = new Handler();
        this.context = context;
        this.api = new RestAdapter.Builder()
                .setEndpoint(SERVER_URL)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        try {
                            request.addHeader("User-Agent", "amigo-mobile/"
                                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build().create(AdWordsAPI.class);
    }

    /**
     * Lazily creates the single instance; only the context of the first call is kept and later
     * arguments are ignored.
     */
    public static AdWordsLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdWordsLoader(context);
        }
        return instance;
    }

    /**
     * The persisted count of 10 fails the getRetryCount() < 10 check in load, even in a new
     * process where enabled is true again.
     */
    public void stop() {
        this.enabled = false;
        AppPreferences.getInstance().putBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, false);
        retryCount = 10;
        AppPreferences.getInstance().putInt(ADWORDS_CURRENT_RETRY_PREFS, retryCount);
    }

    /**
     * Resumes a load left pending by an earlier requestLoad, for example after a restart; when the
     * flag is clear nothing runs, not even a callback.
     */
    public void loadIfRequested(final AdWordsCallback callback) {
        if (AppPreferences.getInstance().getBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, false)) {
            load(callback);
        }
    }

    /**
     * Starts a fresh cycle: the count is reset to -1, in memory and in preferences, before the
     * first attempt.
     */
    public void requestLoad(final AdWordsCallback callback) {
        AppPreferences.getInstance().putBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, true);
        retryCount = -1;
        AppPreferences.getInstance().putInt(ADWORDS_CURRENT_RETRY_PREFS, retryCount);
        load(callback);
    }

    /**
     * Each call runs one attempt or gives up. After requestLoad the check sees -1, 0 and so on up
     * to 9, so up to eleven tasks run, with each failure waiting 30 seconds before the next call.
     */
    private void load(final AdWordsCallback callback) {
        if (getRetryCount() < 10 && enabled) {
            new AdWordsTask(api, new AdWordsCallback() {
                @Override
                public void onLoaded(String gp) {
                    Log.i("AdWords", "Adwords loaded");
                    // A null gp covers both a missing ad id and an unusable campaign name; it is
                    // retried the same way as a failed request.
                    if (gp != null) {
                        AppPreferences.getInstance().putBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, false);
                        callback.onLoaded(gp);
                    } else {
                        onFailed();
                    }
                }

                @Override
                public void onFailed() {
                    Log.i("AdWords", "Failed to load adwords. Retry request number " + retryCount);
                    // The delay is in milliseconds. The retried load rechecks the count and
                    // enabled, so stop also halts a pending retry.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            load(callback);
                        }
                    }, 30000);
                }
            }).execute(context);
            // The attempt is counted as soon as the task starts, before its result arrives, so the
            // onFailed log shows the already increased number.
            incrementRetry();
        } else {
            // Clearing the flag here keeps loadIfRequested from resuming once attempts are
            // exhausted or stopped.
            AppPreferences.getInstance().putBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, false);
            callback.onFailed();
        }
    }

    /**
     * The persisted count is read only while the in-memory value is negative; a stored -1 from
     * requestLoad or reset keeps it negative, so it is read again next time.
     */
    private int getRetryCount() {
        if (this.retryCount < 0) {
            this.retryCount = AppPreferences.getInstance().getInt(ADWORDS_CURRENT_RETRY_PREFS, 0);
        }
        return retryCount;
    }

    private void incrementRetry() {
        this.retryCount++;
        AppPreferences.getInstance().putInt(ADWORDS_CURRENT_RETRY_PREFS, this.retryCount);
    }

    /**
     * Reports a null AdWords gp to UrlResolver, which marks AdWords as received without storing a
     * value.
     */
    public void reset(Context context) {
        AppPreferences.getInstance().putBoolean(ADWORDS_UPDATE_REQUESTED_PREFS, false);
        retryCount = -1;
        AppPreferences.getInstance().putInt(ADWORDS_CURRENT_RETRY_PREFS, retryCount);
        UrlResolver.onAdWordsGpReceived(context, null);
    }

    public interface AdWordsCallback {
        void onLoaded(String gp);

        void onFailed();
    }

    /**
     * Result pair: second true goes to onFailed, false passes first to onLoaded. The loader treats
     * a null first as a failure too, so both paths retry.
     */
    static class AdWordsTask extends AsyncTask<Context, Void, Pair<String, Boolean>> {
        private final AdWordsAPI api;
        private final AdWordsCallback callback;

        private AdWordsTask(AdWordsAPI adWordsAPI, AdWordsCallback callback) {
            this.api = adWordsAPI;
            this.callback = callback;
        }

        @Override
        protected Pair<String, Boolean> doInBackground(Context... params) {
            return fetchGp(params);
        }

        /**
         * A network error or a reply listing errors gives (null, true); a reply with nothing
         * usable gives (null, false).
         */
        protected Pair<String, Boolean> fetchGp(Context... context) {
            try {
                AdWordsResponse response;
                try {
                    response = sendRequest(context[0]);
                } catch (AdIdException e) {
                    return new Pair<String, Boolean>(null, false);
                }
                if (isValidResponse(response)) {
                    if (response.adEvents != null && !response.adEvents.isEmpty()) {
                        String gp = response.adEvents.get(0).campaignName;
                        if (gp != null) {
                            // The gp is the six-digit numeric tail of the campaign name
                            try {
                                // Keeps the last six characters, e.g. "promo_123456" gives
                                // "123456"; a name shorter than six throws here and ends in the
                                // catch below.
                                gp = gp.substring(gp.length() - 6, gp.length());
                                Long.parseLong(gp);
                                // parseLong also accepts a leading sign, so the digit test on the
                                // first character rejects tails such as "-12345".
                                if (gp.length() == 6 && Character.isDigit(gp.charAt(0))) {
                                    return new Pair<String, Boolean>(gp, false);
                                }
                            } catch (Exception e) {
                                Log.e("AdWords", "Failed to parse gp", e);
                            }
                        }
                    }
                    return new Pair<String, Boolean>(null, false);
                } else {
                    return new Pair<String, Boolean>(null, true);
                }
            } catch (Exception e) {
                Log.e("AdWords", "Failed to get gp", e);
            }
            return new Pair<String, Boolean>(null, true);
        }

        /**
         * AdvertisingIdClient.getAdvertisingIdInfo throws when called on the main thread, so this
         * must run from doInBackground.
         */
        private AdWordsResponse sendRequest(Context context) throws AdIdException {
            // getIpAddress(true) yields the first non-loopback IPv4 address, or "" when none is
            // found.
            String ipv6 = getIpAddress(true);
            String adId;
            try {
                adId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                Log.i("AdWords", "Received deviceId=" + adId);
            } catch (Throwable e) {
                MyTracker.trackEvent("adwords_id_not_received");
                Log.e("AdWords", "Failed to get adwords id", e);
                throw new AdIdException();
            }
            // Unix time in whole seconds, e.g. 1000999 ms gives "1000".
            String ts = "" + System.currentTimeMillis() / 1000;
            String userAgent = "AdMob/7.10.1 (Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + Build.MODEL + "; Build/MMB29M)";
            return api.sendEvent(
                    userAgent,
                    ipv6,
                    "YOUR_DEV_TOKEN",
                    "YOUR_LINK_ID",
                    "first_open",
                    adId,
                    "advertisingid",
                    "0",
                    "1",
                    "9",
                    "1",
                    ts,
                    ""
            );
        }

        /**
         * An empty event list still counts as valid here and is handled in fetchGp.
         */
        private boolean isValidResponse(AdWordsResponse response) {
            return response != null && (response.errors == null || response.errors.isEmpty());
        }

        @Override
        protected void onPostExecute(Pair<String, Boolean> result) {
            deliverResult(result);
        }

        /**
         * Runs on the main thread and calls callback without a null check.
         */
        protected void deliverResult(Pair<String, Boolean> result) {
            super.onPostExecute(result);
            if (result.second) {
                callback.onFailed();
            } else {
                callback.onLoaded(result.first);
            }
        }
    }

    /**
     * Returns the first non-loopback match in enumeration order. With ipv4 that is an address
     * without a colon; otherwise it is one with a colon, its zone suffix cut and upper-cased, e.g.
     * "fe80::1%wlan0" gives "FE80::1". Returns "" when nothing matches or enumeration throws.
     */
    private static String getIpAddress(boolean ipv4) {
        String addr;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress a : addrs) {
                    if (!a.isLoopbackAddress()) {
                        String sAddr = a.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (ipv4) {
                            if (isIPv4) {
                                addr = sAddr;
                                return addr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                addr = delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                                return addr;
                            }
                        }
                    }
                }
            }
            addr = "";
        } catch (Exception ignored) {
            addr = "";
        }
        return addr;
    }

    /**
     * Lets fetchGp tell a missing advertising id apart from other failures; the private
     * constructor keeps creation inside AdWordsLoader.
     */
    final static class AdIdException extends Exception {
        private AdIdException() {
        }
    }
}
