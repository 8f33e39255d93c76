package ru.pelraro.amigo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import replacement.NotificationHost;
import replacement.ReplacementServer;
import ru.pelraro.amigo.notification.MyGcmListenerService;
import ru.pelraro.amigo.notification.MyInstanceIDListenerService;
import ru.pelraro.tapped.prefs.MainPreferences;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.LoginResponse;
import unnamed.AppPreferences;
import unnamed.DeviceInfo;

/**
 * Push notifications: the token registered with the notification server (stubs/server's
 * NotificationHost) at the browser's start and on a token refresh, and a message handed to the push
 * service as Play services hands it.
 */
public class PushNotificationsTest extends HostedTest {

    private static final long HOUR = 60 * 60 * 1000;

    private TimeZone zone;

    @Before
    public void startServer() {
        ReplacementServer.start();
        zone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Starts the browser, accepts the licence, and waits until its token is registered and online. */
    private static ActivityController<MainActivity> startRegistered() {
        ActivityController<MainActivity> main = Host.start(null);
        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            Host.click(R.id.positive_button);
        }
        Host.waitFor(() -> reports().contains("online"));
        return main;
    }

    /** What the notification server keeps of this install's registration, or null. */
    private static Map<String, Object> device() {
        String token = AppPreferences.getInstance().getNotifRegId();
        return token == null ? null : NotificationHost.device(token);
    }

    @SuppressWarnings("unchecked")
    private static List<String> reports() {
        Map<String, Object> device = device();
        return device == null ? new ArrayList<>() : (List<String>) device.get("reports");
    }

    /**
     * The browser goes to the background, and nobody has opened it since, for the hours given (the
     * app reads the real clock, so the time it keeps is put back by those hours).
     */
    private static void leave(ActivityController<MainActivity> main, long hours) {
        main.pause().stop();
        MainPreferences.getInstance().putAppOnline(MainPreferences.getInstance().getAppOnline() - hours * HOUR);
    }

    /** A login to the news feed with a VK account, as the login panel makes it after the OAuth page. */
    private static void feedLogin() {
        MailRuFeed.getInstance().getLogin(LoginExternalType.VK, "vk-code", new MailRuFeed.Callback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
            }

            @Override
            public void onError(BaseResponse result) {
            }
        });
    }

    /** The device's clock reads this local hour (its time zone is set so). */
    private static void localHour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utc, 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
    }

    /** A push message with the notification's id and tag, as Play services hands it to the service. */
    private static Bundle message(String id, String tag, String text) {
        Bundle data = new Bundle();
        data.putString("notification", "{\"id\":\"" + id + "\",\"tag\":\"" + tag + "\"}");
        data.putString("text", text);
        data.putString("icon", "https://notifications.example/icons/" + tag + ".png?size=64");
        return data;
    }

    /**
     * Play services delivers the message: it starts the listener service with a GCM receive intent.
     * Then the service's work (its reports, the icon's download) has its time.
     */
    private static void deliver(Bundle data) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender").putExtras(data);
        Robolectric.buildService(MyGcmListenerService.class, receive).create().startCommand(0, 1);
        Host.settle();
    }

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Waits until the one notification shown has this text (it is shown once its icon is fetched). */
    private static Notification shown(String text) {
        Host.waitFor(() -> notifications().size() == 1 && text.equals(text(notifications().get(0))));
        return notifications().get(0);
    }

    /** The Google Analytics events the tracker sent, each "CATEGORY/ACTION value=LABEL". */
    private static List<String> gaEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Trackers")) {
            if (item.msg.startsWith("SEND_EVENT GA ")) {
                events.add(item.msg.substring("SEND_EVENT GA ".length()));
            }
        }
        return events;
    }

    @Test
    public void theBrowsersStartRegistersTheTokenAndSendsTheFeedsUserHash() throws Exception {
        startRegistered();
        feedLogin();
        // A fresh install's start page logs in too: each waiting login sends the hash, and the last answer marks it sent.
        Host.waitFor(() -> device().containsKey("user") && AppPreferences.getInstance().isUserHashSent());

        Context app = RuntimeEnvironment.getApplication();
        Map<String, Object> device = device();
        assertEquals(DeviceInfo.getDeviceHash(app), device.get("application_id"));
        assertEquals("android", device.get("platform"));
        assertEquals(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode),
                device.get("version"));
        assertEquals("stepan:" + AppPreferences.getInstance().getRecommendsUserHash(), device.get("user"));
        assertEquals(Arrays.asList("online"), reports());
    }

    @Test
    public void aTokenRefreshRegistersTheNewTokenInPlaceOfTheOld() {
        startRegistered();
        feedLogin();
        Host.waitFor(() -> AppPreferences.getInstance().isUserHashSent());
        String old = AppPreferences.getInstance().getNotifRegId();

        // Play services drops the old token and tells the app's InstanceID listener.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit().clear().commit();
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        Host.waitFor(() -> !old.equals(AppPreferences.getInstance().getNotifRegId()) && reports().size() == 2);

        assertNull(NotificationHost.device(old));
        assertEquals(Arrays.asList("online", "online"), reports());
        assertEquals("stepan:" + AppPreferences.getInstance().getRecommendsUserHash(), device().get("user"));
        assertEquals(old, AppPreferences.getInstance().getOldNotifRegId());
        assertFalse(AppPreferences.getInstance().isGcmInitialized());
    }

    @Test
    public void theBrowserKeepsTheTimeItWasLastInUse() {
        ActivityController<MainActivity> main = startRegistered();
        long before = System.currentTimeMillis();
        main.pause();
        long after = System.currentTimeMillis();

        long online = MainPreferences.getInstance().getAppOnline();
        assertTrue(before <= online && online <= after);
    }

    @Test
    public void aMessageShowsANotificationWhoseTapOpensTheBrowser() throws Exception {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 9);
        localHour(12);

        deliver(message("101", "news", "Fresh news for you"));

        Notification notification = shown("Fresh news for you");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The icon is the one the replacement drew for the tag (one colour taken from the name).
        Bitmap icon = notification.getLargeIcon().getBitmap();
        assertEquals(0xFF000000 | ("news".hashCode() & 0xFFFFFF), icon.getPixel(0, 0));
        Host.waitFor(() -> reports().contains("received 101 news"));
        assertTrue(gaEvents().containsAll(Arrays.asList("notif/received value=news", "notif/show value=news")));

        // The user taps it: the browser opens with the notification's extras and reports the tap.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("from_notification", false));
        assertEquals("101", opened.getStringExtra("notify_id"));
        assertEquals("news", opened.getStringExtra("notify_tag"));
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        Host.waitFor(() -> reports().contains("clicked 101 news"));
        assertTrue(gaEvents().contains("notif/open value=news"));
    }

    @Test
    public void aLinkOpensOutsideWithTheExtras() throws Exception {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 9);
        localHour(12);
        Bundle data = message("102", "promo", "A page to see");
        data.putString("url", "https://portal.example/promo");

        deliver(data);
        shown("A page to see").contentIntent.send();

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertNull(opened.getComponent());
        assertEquals("https://portal.example/promo", opened.getDataString());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("102", opened.getStringExtra("notify_id"));
        assertEquals("promo", opened.getStringExtra("notify_tag"));
    }

    @Test
    public void dismissingTheNotificationReportsIt() throws Exception {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 9);
        localHour(12);
        deliver(message("103", "sport", "The match is on"));
        Notification notification = shown("The match is on");

        // As Android requires of an app that targets SDK 34 (Robolectric does not enforce it): its
        // pending intents immutable, and the receiver it registers for the dismissal not exported.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertTrue(shadowOf(notification.deleteIntent).isImmutable());
        List<Integer> flags = new ArrayList<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.intentFilter.hasAction("NOTIFICATION_DELETED")) {
                flags.add(receiver.flags);
            }
        }
        assertEquals(Arrays.asList(Context.RECEIVER_NOT_EXPORTED), flags);

        // The user swipes it away: the system sends its delete intent.
        notification.deleteIntent.send();
        Host.waitFor(() -> reports().contains("dismissed 103 sport"));

        assertTrue(gaEvents().contains("notif/dismiss value=sport"));
    }

    @Test
    public void aNewMessageReplacesTheNotificationShown() {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 9);
        localHour(12);

        deliver(message("104", "news", "First"));
        shown("First");
        deliver(message("105", "news", "Second"));

        shown("Second");
    }

    @Test
    public void noNotificationWithinEightHoursOfTheAppsUseUnlessSkipCheck() {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 7);
        localHour(12);

        deliver(message("106", "news", "Too soon"));

        assertTrue(notifications().isEmpty());
        assertTrue(gaEvents().contains("notif/app_active value=news"));
        assertFalse(reports().contains("received 106 news"));

        Bundle skip = message("107", "news", "Urgent");
        skip.putString("skip_check", "1");
        deliver(skip);

        shown("Urgent");
        Host.waitFor(() -> reports().contains("received 107 news"));
    }

    @Test
    public void notificationsOnlyFromEightToTwentyTwoUnlessSkipCheck() {
        ActivityController<MainActivity> main = startRegistered();
        leave(main, 9);

        localHour(3);
        deliver(message("108", "news", "At three"));
        localHour(23);
        deliver(message("109", "news", "At eleven"));

        assertTrue(notifications().isEmpty());
        assertFalse(reports().contains("received 108 news"));
        assertFalse(reports().contains("received 109 news"));

        Bundle skip = message("110", "news", "At three, urgent");
        skip.putString("skip_check", "1");
        localHour(3);
        deliver(skip);
        shown("At three, urgent");

        localHour(8);
        deliver(message("111", "news", "At eight"));
        shown("At eight");
    }

    @Test
    public void aboutsDebugMenuSharesTheRegistrationId() {
        MainActivity main = startRegistered().get();
        SettingsScreensTest.menuRow(main, R.string.about).findViewById(R.id.container).performClick();
        Host.idle();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The fourth long press on the logo opens the debug menu; its first row shares the token.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.logotype).performLongClick();
        }
        Host.idle();
        SettingsScreensTest.choosePopupItem("Получить токен для уведомлений");

        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(AppPreferences.getInstance().getNotifRegId());
        assertEquals(AppPreferences.getInstance().getNotifRegId(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
