package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import greendao.FlurryEventEntity;
import replacement.AdServicesHost;
import replacement.ReplacementServer;
import replacement.TelemetryHost;
import replacement.UpdatesHost;
import ru.pelraro.amigo.mrb.MrbService;
import ru.pelraro.tapped.DaoSessionSingleton;
import unnamed.AdWordsLoader;
import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.DeviceInfo;
import unnamed.PartnerPrefs;
import unnamed.StatsReporter;
import unnamed.UrlResolver;

/**
 * The app's background jobs, started as the program starts them: the stats pings and the
 * conversion, the install referrer, telemetry, the chat head and the analytics sessions; then the
 * rules they rest on.
 */
public class BackgroundJobsTest extends HostedTest {

    /** The gp of the campaign that the conversion host answers for the app's link. */
    private static final String ADWORDS_GP = "412345";

    /** What the system does with the services the app starts: each runs in one instance that stays. */
    private static final class Services {
        private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        private int startId;

        /**
         * Runs the starts of these services made since the last call (other services' starts are
         * dropped), then ends the services asked to stop.
         */
        void run(Class<?>... types) {
            ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                for (Class<?> type : types) {
                    if (type.getName().equals(intent.getComponent().getClassName())) {
                        ServiceController<? extends Service> service = running.get(type.getName());
                        if (service == null) {
                            service = Robolectric.buildService(type.asSubclass(Service.class), intent).create();
                            running.put(type.getName(), service);
                        }
                        service.withIntent(intent).startCommand(0, ++startId);
                    }
                }
            }
            for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            Host.idle();
        }

        <T extends Service> T get(Class<T> type) {
            return type.cast(running.get(type.getName()).get());
        }
    }

    private final Services services = new Services();

    /** The pings of this install that the updates host counted, as their queries. */
    private static List<String> pings(String type) {
        List<String> pings = new ArrayList<>();
        for (String ping : UpdatesHost.pings()) {
            List<String> params = Arrays.asList(ping.split("&"));
            if (params.contains("BID=" + DeviceInfo.getInstallUuid()) && params.contains("type=" + type)) {
                pings.add(ping);
            }
        }
        return pings;
    }

    private static String advertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main menu, scrolls to its last row and taps the row with this title. */
    private static void tapMenuRow(MainActivity main, int title) {
        main.findViewById(R.id.menu_button).performClick();
        ListView menu = (ListView) main.findViewById(R.id.main_menu);
        menu.setSelection(menu.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            TextView rowTitle = (TextView) row.findViewById(R.id.title);
            if (rowTitle != null && main.getString(title).equals(rowTitle.getText().toString())) {
                row.findViewById(R.id.container).performClick();
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no menu row " + main.getString(title));
    }

    /** The windows shown over other apps. */
    private static List<View> overlayWindows() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Activity.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(window);
            }
        }
        return overlays;
    }

    // The jobs, as the program starts them

    @Test
    public void theFirstStartPingsTheUpdatesHostWithTheGpOfTheAdWordsConversion() {
        ReplacementServer.start();
        Host.startAccepted(null);

        // The first open was reported to the conversion host, whose campaign gives the gp.
        Host.waitFor(() -> ADWORDS_GP.equals(AppPreferences.getInstance().getReferrerGp()));
        assertTrue(AdServicesHost.events().contains("first_open " + advertisingId()));

        // The start ping and, on the first start, the install ping reach the updates host.
        services.run(MrbService.class);
        Host.waitFor(() -> pings("start").size() == 1 && pings("install").size() == 1);
        String start = pings("start").get(0);
        assertTrue(start, start.contains("kind=mobile_browser"));
        assertTrue(start, start.contains("rfr=" + ADWORDS_GP));
        assertTrue(start, start.contains("GUID=" + DeviceInfo.getDeviceHash(RuntimeEnvironment.getApplication())));
        // No utm_term asset: the partner attribution ends on its no-term path, marked as failed.
        assertTrue(pings("install").get(0), pings("install").get(0).contains("term_parse_failed=1"));
        assertTrue(PartnerPrefs.getInstance().isUploadedPartner());
        assertTrue(PartnerPrefs.getInstance().isTermParseFailed());
        assertFalse(PartnerPrefs.getInstance().shouldReadUtmTermFile());
        // The install ping went through: it is not sent again.
        Host.waitFor(() -> !PartnerPrefs.getInstance().isFirstStart());
    }

    @Test
    public void theFirstSearchPingsOnce() {
        ReplacementServer.start();
        MainActivity main = Host.startAccepted(null);
        services.run(MrbService.class);

        for (String query : new String[] {"black cats", "white cats"}) {
            main.addressBar.setInputText(query);
            ((android.widget.EditText) main.findViewById(R.id.url_input))
                    .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            Host.idle();
            services.run(MrbService.class);
        }
        Host.waitFor(() -> pings("first_search").size() == 1);
        Host.settle();
        assertEquals(1, pings("first_search").size());
        assertFalse(AppPreferences.getInstance().isFirstSearch());
    }

    @Test
    public void theInstallReferrersGpWinsOverTheConversions() {
        ReplacementServer.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", "utm_source=partner&utm_medium=banner&gp=123456"));
        Host.idle();
        assertEquals("123456", AppPreferences.getInstance().getReferrerGp());

        Host.startAccepted(null);
        services.run(MrbService.class);
        Host.waitFor(() -> pings("start").size() == 1);
        assertTrue(pings("start").get(0), pings("start").get(0).contains("rfr=123456"));
        Host.waitFor(() -> AdServicesHost.events().contains("first_open " + advertisingId()));
        Host.settle();
        assertEquals("123456", AppPreferences.getInstance().getReferrerGp());
    }

    @Test
    public void thePagesTelemetryIsPostedToTheTelemetryHost() {
        ReplacementServer.start();
        MainActivity main = Host.startAccepted("https://example.org/");
        CustomWebView page = main.tabs.getCurrentTab().fragment.webView;
        WebBridge bridge = (WebBridge) shadowOf(page).getJavascriptInterface("MailRuApi");
        Host.load(page, "Example");

        // An outside page's script is not heard: the address bar keeps its text.
        EditText address = (EditText) main.findViewById(R.id.url_input);
        String shown = address.getText().toString();
        bridge.autoCorrect("spoofed");
        Host.idle();
        assertEquals(shown, address.getText().toString());

        // What the search page's script reports once it has loaded.
        page.loadUrl("http://go.pelraro.ru/search?q=cats");
        Host.load(page, "cats");
        bridge.onTelemetryLoad("page-user-1", "uw-1", "1500", "1700000000", "42", "session-9");
        Host.waitFor(() -> records("page-user-1").size() == 1);
        String record = records("page-user-1").get(0);
        String cookie = record.split("\n")[0];
        assertTrue(record, cookie.contains("usr=" + DeviceInfo.getInstallUuid() + ";"));
        assertTrue(record, cookie.contains("ref=" + ADWORDS_GP + ";"));
        assertTrue(record, record.contains("\nT:42\tR:1700000000\tU:page-user-1\tTI:1500\tUW:uw-1\tC:200\tLT:session-9\tUT:\tS:amigo_android"));
    }

    private static List<String> records(String userId) {
        List<String> records = new ArrayList<>();
        for (String record : TelemetryHost.records()) {
            if (record.contains("\n" + userId + "\n")) {
                records.add(record);
            }
        }
        return records;
    }

    @Test
    public void theMenuTurnsTheChatHeadOnAndTappingItFocusesTheAddressBar() {
        ActivityController<MainActivity> controller = Host.start(null);
        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            Host.click(R.id.positive_button);
        }
        MainActivity main = controller.get();

        // Turned on: the overlay settings are asked first.
        tapMenuRow(main, R.string.floating_widget);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(101, asked.requestCode);
        assertTrue(ChatHeadService.HeadControl.isOffsetPositive());

        // The user allows the overlay and comes back: the head starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        services.run(ChatHeadService.class);
        ChatHeadService service = services.get(ChatHeadService.class);
        assertEquals(9083150, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(main.getString(R.string.tap_to_hide), shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, overlayWindows().size());

        // A tap on the head brings the browser to the front with the address bar focused.
        View head = ((ViewGroup) overlayWindows().get(0)).getChildAt(0);
        assertTrue(head.performClick());
        Intent opened = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("TEXT_SEARCH", opened.getStringExtra("element"));
        controller.newIntent(opened);
        Host.idle();
        assertTrue(main.findViewById(R.id.url_input).hasFocus());
        assertNull(shadowOf(main.tabs.getCurrentTab().fragment.webView).getLastLoadedUrl());

        // Turned off from the menu, it goes.
        tapMenuRow(main, R.string.floating_widget);
        assertFalse(ChatHeadService.HeadControl.isOffsetPositive());
        services.run();
        assertEquals(0, overlayWindows().size());
    }

    @Test
    public void theChatHeadStartsOnBootWhileOnAndDroppingItAtTheBottomTurnsItOff() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedService());

        ChatHeadService.HeadControl.setOffsetUp();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Host.idle();
        services.run(ChatHeadService.class);
        assertEquals(1, overlayWindows().size());

        // Dragged to the bottom of the screen and let go there.
        View head = ((ViewGroup) overlayWindows().get(0)).getChildAt(0);
        int bottom = app.getResources().getDisplayMetrics().heightPixels;
        long now = SystemClock.uptimeMillis();
        head.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 150, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 40, bottom - 5, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 40, bottom - 5, 0));
        Host.idle();
        assertEquals(0, overlayWindows().size());
        assertTrue(shadowOf(services.get(ChatHeadService.class)).isStoppedBySelf());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Host.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theFirstOpenStartsRetentionAndAnOpeningOnItsThirdDayReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Host.startAccepted(null);
        // The first start stores the install date.
        SharedPreferences retention = app.getSharedPreferences("ru.pelraro.amigo.util.Retention", 0);
        long installed = retention.getLong("ru.pelraro.amigo.util.Retention.INSTALL_DATE_KEY", 0);
        assertTrue(installed > 0);

        // Installed two days ago: this opening is on the third day, reported once.
        retention.edit().putLong("ru.pelraro.amigo.util.Retention.INSTALL_DATE_KEY",
                installed - TimeUnit.DAYS.toMillis(2)).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, count(ShadowLog.getLogsForTag(AnalyticsTracker.LOG_TAG), "Sent to myTracker: retention"));
    }

    // The rules the jobs rest on

    /** Settles the gp as an install referrer would, so pings go out at once. */
    private static void settleGp() {
        UrlResolver.onMrdsGpReceived(RuntimeEnvironment.getApplication(), "123456");
    }

    private static String pingUrl(String port, String type, String extra) {
        Map<String, String> params = new java.util.LinkedHashMap<>();
        params.put("kind", "mobile_browser");
        params.put("type", type);
        params.put("GUID", "guid");
        params.put("BID", DeviceInfo.getInstallUuid());
        params.put("ver", "1");
        params.put("rfr", "$__REF");
        params.put("n", extra);
        return StatsReporter.buildUrl(params).replace("updates.portal.example", "updates.portal.example" + port);
    }

    private MrbService startPing(String url) {
        RuntimeEnvironment.getApplication().startService(
                new Intent(RuntimeEnvironment.getApplication(), MrbService.class).putExtra("url", url));
        services.run(MrbService.class);
        return services.get(MrbService.class);
    }

    /** The pings kept for a retry. */
    private static List<String> kept() {
        List<String> urls = new ArrayList<>();
        try {
            JSONArray kept = new JSONObject(PartnerPrefs.getInstance().getOldSendUrl()).getJSONArray("sendUrl");
            for (int i = 0; i < kept.length(); i++) {
                urls.add(kept.getString(i));
            }
        } catch (JSONException | NullPointerException nothingKept) {
            // none
        }
        return urls;
    }

    @Test
    public void aSecondPingOfATypeInFlightIsDroppedAndOtherTypesGo() throws Exception {
        ReplacementServer.start();
        settleGp();
        // The first start ping goes to a port of the updates host's address where the test answers it, late.
        try (ServerSocket late = new ServerSocket(0, 1, InetAddress.getByName("updates.portal.example"))) {
            late.setSoTimeout(20000);
            startPing(pingUrl(":" + late.getLocalPort(), "start", "1"));
            try (Socket first = late.accept()) {
                String request = new BufferedReader(new InputStreamReader(first.getInputStream())).readLine();
                assertTrue(request, request.contains("n=1") && request.contains("rfr=123456"));
                // While it is in flight, a second start ping is dropped and another type's ping waits its turn.
                startPing(pingUrl("", "start", "2"));
                startPing(pingUrl("", "first_search", "3"));
                first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            }
        }
        Host.waitFor(() -> pings("first_search").size() == 1);
        assertEquals(0, pings("start").size());
        // Once answered, the type takes a ping again.
        startPing(pingUrl("", "start", "4"));
        Host.waitFor(() -> pings("start").size() == 1);
    }

    @Test
    public void aFailedPingIsKeptAndRetriedInHalfAnHour() throws Exception {
        settleGp();
        // Nothing listens on port 9 of the updates host's address: the ping fails.
        String failing = pingUrl(":9", "start", "1");
        MrbService service = startPing(failing);
        String sent = failing.replace("$__REF", "123456");
        Field scheduler = MrbService.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ScheduledThreadPoolExecutor retries = (ScheduledThreadPoolExecutor) scheduler.get(service);
        Host.waitFor(() -> kept().contains(sent) && retries.getQueue().size() == 1);
        long delay = ((java.util.concurrent.Delayed) retries.getQueue().peek()).getDelay(TimeUnit.SECONDS);
        assertTrue(String.valueOf(delay), delay > 1790 && delay <= 1800);

        // An install ping that the server answers with an error is kept too, and the first start stays.
        try (ServerSocket erring = new ServerSocket(0, 1, InetAddress.getByName("updates.portal.example"))) {
            erring.setSoTimeout(20000);
            String install = pingUrl(":" + erring.getLocalPort(), "install", "2");
            startPing(install);
            try (Socket first = erring.accept()) {
                new BufferedReader(new InputStreamReader(first.getInputStream())).readLine();
                first.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
            }
            Host.waitFor(() -> kept().contains(install.replace("$__REF", "123456")) && retries.getQueue().size() == 2);
        }
        assertTrue(PartnerPrefs.getInstance().isFirstStart());
    }

    @Test
    public void keptPingsGoOutAfterTheNextPingThatSucceeds() throws Exception {
        ReplacementServer.start();
        settleGp();
        // Kept by an earlier run that was offline.
        PartnerPrefs.getInstance().setOldSendUrl(new JSONObject().put("sendUrl",
                new JSONArray().put(pingUrl("", "install", "kept"))).toString());

        startPing(pingUrl("", "start", "1"));
        Host.waitFor(() -> pings("install").size() == 1);
        assertTrue(pings("install").get(0), pings("install").get(0).contains("n=kept"));
        Host.waitFor(() -> kept().isEmpty());
        // The install ping went through.
        Host.waitFor(() -> !PartnerPrefs.getInstance().isFirstStart());
    }

    @Test
    public void theGpWaitsForAnAnswerAndTheReferrersWinsOverTheConversions() {
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        UrlResolver.addListener(app, heard::add);
        // The app's conversion is in flight: the listener waits.
        assertEquals(0, heard.size());
        Host.waitFor(() -> heard.size() == 1);
        assertEquals(ADWORDS_GP, heard.get(0));

        // A referrer without gp settles nothing; one with a gp wins from then on.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google-play&utm_medium=organic"));
        Host.idle();
        assertEquals(ADWORDS_GP, AppPreferences.getInstance().getReferrerGp());
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=partner&gp=123456"));
        Host.idle();
        assertEquals("123456", AppPreferences.getInstance().getReferrerGp());
        UrlResolver.createCallback(app).onLoaded("111111");
        UrlResolver.addListener(app, heard::add);
        assertEquals(Arrays.asList(ADWORDS_GP, "123456"), heard);
    }

    @Test
    public void aConversionThatFailsForGoodGivesTheDefaultGp() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        UrlResolver.addListener(app, heard::add);
        assertEquals(0, heard.size());
        // What the loader reports after its last attempt.
        UrlResolver.createCallback(app).onFailed();
        assertEquals(Arrays.asList("700000"), heard);
        assertEquals("700000", AppPreferences.getInstance().getReferrerGp());
    }

    @Test
    public void aConversionWithoutGpIsRetriedEvery30SecondsThenFails() {
        ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The first open of this device has been counted (the app's start reported it).
        Host.waitFor(() -> ADWORDS_GP.equals(AppPreferences.getInstance().getReferrerGp()));

        final boolean[] failed = {false};
        AdWordsLoader.getInstance(app).requestLoad(new AdWordsLoader.AdWordsCallback() {
            @Override
            public void onLoaded(String gp) {
                throw new AssertionError(gp);
            }

            @Override
            public void onFailed() {
                failed[0] = true;
            }
        });
        // The count starts at -1 after a request: 11 attempts in all, each 30 s after the last.
        for (int attempt = 1; attempt <= 11; attempt++) {
            final int failures = attempt;
            Host.waitFor(() -> count(ShadowLog.getLogsForTag("AdWords"), "Failed to load adwords") == failures);
            assertFalse(failed[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertTrue(failed[0]);
        int reported = 0;
        for (String event : AdServicesHost.events()) {
            reported += event.equals("first_open " + advertisingId()) ? 1 : 0;
        }
        assertEquals(1 + 11, reported);
    }

    private static int count(List<ShadowLog.LogItem> log, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : log) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void flurryEventsWithoutASessionAreCachedAndReplayedWhenTheAppComesBack() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle();
        AnalyticsTracker.getInstance().sendFlurryHomeBookmarkOpen("https://a.example/");
        assertTrue(logged("SEND_EVENT Flurry SENDED Open_HomeBookmark value={url=https://a.example/}"));

        main.pause().stop();
        AnalyticsTracker.getInstance().sendFlurryHomeBookmarkOpen("https://b.example/");
        Host.waitFor(() -> cached("https://b.example/"));
        assertFalse(logged("SEND_EVENT Flurry SENDED Open_HomeBookmark value={url=https://b.example/}"));

        main.start();
        assertTrue(logged("SEND_EVENT Flurry SENDED Open_HomeBookmark value={url=https://b.example/}"));
        assertFalse(cached("https://b.example/"));
    }

    private static boolean cached(String value) {
        for (FlurryEventEntity event : DaoSessionSingleton.getInstance().getFlurryEvents()) {
            if (value.equals(event.getValue())) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsTracker.LOG_TAG)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
