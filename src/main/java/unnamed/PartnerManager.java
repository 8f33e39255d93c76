/*
 * Turns a partner term into a service request. The term is decoded into a URL, a JSON object of
 * follow-up URLs and a referer is fetched from that URL, and MrbService is then started with those
 * URLs when their conditions hold. init records the context, kind and trigger; it either fetches
 * at once using a stored term or, the first time, reads the bundled "utm_term" asset on
 * ReadUtmTermTask, whose onPostExecute hands the result to setUtmTerm. PartnerUrlTask runs
 * fetchPartnerUrls in the background and then startPartnerServices, which saves the referer and
 * starts each service only when its trigger and one-time flag allow. All state is in static fields
 * shared by these steps, and each public entry point is synchronized on the class. init must run
 * first, because buildUrl and the service starters read the fields it sets.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.HttpTransport;
import ru.pelraro.amigo.mrb.MrbService;

public class PartnerManager {

    private static PartnerUrlTask urlTask;

    private static Context appContext;
    private static String kind;
    private static String trigger;
    private static String guid;
    private static String deviceHash;
    private static String utmTerm;
    private static String partnerNewUrl;
    private static String partnerFirstSearchUrl;
    private static String referer;
    private static Boolean readUtmTermFlag;

    /**
     * Clears the parse-failed flag on every call, so the flag reflects only the current run. The
     * read-asset flag is cleared before the task starts, so the asset is read at most once, even
     * when reading fails.
     */
    public static synchronized void init(Context context, String k, String t) {

        appContext = context;
        kind = k;
        trigger = t;
        guid = DeviceInfo.getInstallUuid();
        deviceHash = DeviceInfo.getDeviceHash(context);
        PartnerPrefs.getInstance().setTermParseFailed(false);

        utmTerm = PartnerPrefs.getInstance().getUtmTerm();
        if (utmTerm == null) {
            readUtmTermFlag = PartnerPrefs.getInstance().shouldReadUtmTermFile();
            if (readUtmTermFlag) {
                PartnerPrefs.getInstance().setReadUtmTermFile(false);
                new ReadUtmTermTask(context).execute();
            }
        } else {
            startPartnerFetch();
        }

    }

    /**
     * Returns only the first line of the asset. When the asset cannot be opened or read, it
     * returns null and sets the parse-failed flag. It runs on ReadUtmTermTask's background thread.
     */
    public static synchronized String readUtmTermFile(Context context) {

        String result = null;
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(context.getAssets().open("utm_term"), "UTF-8"));
            result = in.readLine();

            in.close();

        } catch (IOException e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
            result = null;
        }

        DebugLog.debugLog("MrbPartner", "readFileUtmTerm = " + result);

        return result;

    }

    /**
     * A non-empty term is saved, so later init calls skip the asset and fetch directly. A null or
     * empty term ends the flow by marking the partner as uploaded, with no fetch.
     */
    public static synchronized void setUtmTerm(String term) {

        if (term != null && !term.equals("")) {
            PartnerPrefs.getInstance().setUtmTerm(term);
            utmTerm = term;
            startPartnerFetch();
        } else {
            PartnerPrefs.getInstance().setUploadedPartner(true);
        }

    }

    /**
     * A decoded value that fails URLUtil.isValidUrl, including the empty result of a bad Base64
     * input, sets both the failed and uploaded flags, and nothing further runs.
     */
    public static synchronized void startPartnerFetch() {

        String partnerUrl = decodeTerm(utmTerm);

        if (URLUtil.isValidUrl(partnerUrl)) {

            urlTask = new PartnerUrlTask();
            urlTask.execute(partnerUrl);

        } else {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            PartnerPrefs.getInstance().setUploadedPartner(true);
        }

    }

    /**
     * Starts the service only when the trigger is "start", a new URL was received and the one-time
     * flag is still true. Clearing the flag after startService keeps it to once for as long as the
     * preferences persist.
     */
    private static synchronized void startNewUrlService() {

        boolean partnerFirstStart = PartnerPrefs.getInstance().isPartnerFirstStart();

        if (partnerNewUrl != null && trigger.equals("start") && partnerFirstStart) {
            String url = buildUrl(partnerNewUrl);
            appContext.startService(new Intent(appContext, MrbService.class).putExtra("url", url));
            PartnerPrefs.getInstance().setPartnerFirstStart(false);
        }

    }

    /**
     * Same pattern as startNewUrlService, but for the "first_search" trigger and its own one-time
     * flag.
     */
    private static synchronized void startFirstSearchService() {

        boolean partnerFirstSearch = PartnerPrefs.getInstance().isPartnerFirstSearch();

        if (partnerFirstSearchUrl != null && trigger.equals("first_search") && partnerFirstSearch) {
            String url = buildUrl(partnerFirstSearchUrl);
            appContext.startService(new Intent(appContext, MrbService.class).putExtra("url", url));
            PartnerPrefs.getInstance().setPartnerFirstSearch(false);
        }


    }

    /**
     * Decodes in three steps: URL-decode as UTF-8, Base64-decode, then XOR each byte with 170 and
     * append it as a char. The (char)(byte) cast sign-extends, so a result byte of 0x80 or more
     * becomes a char from U+FF80 to U+FFFF. For example, input byte 0x00 gives 0xAA, which becomes
     * U+FFAA. If Base64 throws, data stays null and the result is the empty string.
     */
    public static synchronized String decodeTerm(String str) {

        String result = "";

        try {
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
        }

        byte[] data = null;

        try {
            data = Base64.decode(str.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            DebugLog.debugLog("MrbPartner", "Incorrect value");
            e.printStackTrace();
        }

        if (data != null) {

            for (byte b : data) {
                int i = b;
                i = i ^ 170;
                result += (char) (byte) i;
            }

        }

        return result;

    }

    /**
     * Runs on the PartnerUrlTask thread. Each of the three keys is copied only when it is present
     * and non-null, so a missing key leaves any earlier value in place. An exception from the
     * request, the body read or the JSON parse sets the parse-failed flag and keeps the fields
     * already parsed. startPartnerServices still runs afterwards.
     */
    public static synchronized void fetchPartnerUrls(String url) {

        try {

            HttpResponse resp = HttpTransport.doGet(url, null, null);

            if (resp == null) DebugLog.debugLog("MrbPartner", "respons null");

            String buffer = HttpTransport.readBody(resp);

            JSONObject jObject = new JSONObject(buffer);

            if (!jObject.isNull("partner_new_url")) {
                partnerNewUrl = jObject.getString("partner_new_url");
            }

            if (!jObject.isNull("partner_firstsearch_url")) {
                partnerFirstSearchUrl = jObject.getString("partner_firstsearch_url");
            }

            if (!jObject.isNull("referer")) {
                referer = jObject.getString("referer");
            }

        } catch (ClientProtocolException e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
        } catch (IOException e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
        } catch (JSONException e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
        } catch (Exception e) {
            PartnerPrefs.getInstance().setTermParseFailed(true);
            e.printStackTrace();
        }

    }

    /**
     * applyReferer runs first, so the uploaded flag is set even though neither service condition
     * may hold.
     */
    public static synchronized void startPartnerServices() {

        applyReferer();
        startNewUrlService();
        startFirstSearchService();

    }

    /**
     * Marks the partner as uploaded even when no referer arrived.
     */
    public static synchronized void applyReferer() {

        if (referer != null) {
            AppPreferences.getInstance().setReferer(referer);
        }

        PartnerPrefs.getInstance().setUploadedPartner(true);

    }

    /**
     * Takes the md5 of guid plus the salt, then the CRC32 of that string's bytes, then the md5 of
     * the CRC's decimal text. CRC32.getValue is an unsigned value from 0 to 4294967295, so the
     * text is at most 10 digits.
     */
    public static synchronized String computeSignature() {

        String signature;
        String prepareSig;
        String salt = "YOUR_SIGNATURE_SALT";

        prepareSig = DeviceInfo.md5(guid + salt);
        CRC32 crc32 = new CRC32();
        crc32.update(prepareSig.getBytes());
        signature = DeviceInfo.md5(String.valueOf(crc32.getValue()));

        return signature;

    }

    /**
     * String.replace is literal, not a regex, so the "$" in the placeholders needs no escaping,
     * and every occurrence is replaced. guid, kind and deviceHash must be non-null, because
     * replace throws NullPointerException on a null replacement. The signature is recomputed on
     * each call.
     */
    public static synchronized String buildUrl(String url) {

        String result;

        result = url.replace("$__GUID", guid).replace("$__KIND", kind)
                .replace("$__SIG", computeSignature()).replace("$__DEVID", deviceHash);

        return result;
    }

    /**
     * Reads the asset off the main thread and passes the result, possibly null, to setUtmTerm in
     * onPostExecute on the main thread.
     */
    static class ReadUtmTermTask extends AsyncTask<String, Integer, Void> {

        Context context;
        String utmTerm = null;

        public ReadUtmTermTask(Context c) {
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            utmTerm = readUtmTermFile(context);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setUtmTerm(utmTerm);
        }

    }


    /**
     * params[0] is the decoded partner URL. startPartnerServices runs after the fetch whether the
     * fetch succeeded or failed.
     */
    static class PartnerUrlTask extends AsyncTask<String, Integer, Void> {

        private PartnerUrlTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            fetchPartnerUrls(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            startPartnerServices();
        }

    }

}
