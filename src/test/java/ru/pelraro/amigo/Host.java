package ru.pelraro.amigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppPreferences;

/**
 * What the host does around the app in runs and tests: starts the browser from the launcher, lets a
 * user answer the first-start licence, and plays a page load through the WebView's callbacks
 * (WebView pages do not load under Robolectric).
 */
public final class Host {

    private Host() {
    }

    /**
     * The app's lazily made singletons, which outlive a Robolectric test as they outlive nothing on a
     * device (those made when their class loads are made again, below).
     */
    private static final String[] SINGLETONS = {"unnamed.AppPreferences", "unnamed.WebviewStateStore",
            "unnamed.FaviconCache", "unnamed.BitmapLoader", "unnamed.ImageLoader", "unnamed.AnalyticsTracker",
            "unnamed.PartnerPrefs", "unnamed.TelemetryClient", "unnamed.AdWordsLoader", "unnamed.CardList",
            "unnamed.AuthManager", "unnamed.LoginPanel", "ru.pelraro.amigo.AppwallAdManager",
            "unnamed.AppVersionChecker", "ru.pelraro.tapped.prefs.MainPreferences",
            "ru.pelraro.tapped.prefs.SettingsStorage", "ru.pelraro.tapped.prefs.CategoriesStorage",
            "ru.pelraro.tapped.prefs.BookmarksStorage", "ru.pelraro.tapped.prefs.LikedStorage",
            "ru.pelraro.tapped.prefs.FeedContextStorage", "com.google.android.gms.iid.InstanceID"};

    /** Made when their class loads, so once for all tests; the feed's client keeps the session cookies. */
    private static final String[] MADE_ON_LOAD = {"ru.pelraro.tapped.retrofit.MailRuFeed"};

    /** Makes the singletons made on load again, with the new install's (empty) cookie store. */
    static void newInstall() throws ReflectiveOperationException {
        for (String name : MADE_ON_LOAD) {
            Class<?> type = Class.forName(name, false, Host.class.getClassLoader());
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            setInstance(type, constructor.newInstance());
        }
    }

    /** Forgets the singletons of a test, so the next test starts as a fresh install. */
    static void freshInstall() {
        for (String name : SINGLETONS) {
            try {
                setInstance(Class.forName(name, false, Host.class.getClassLoader()), null);
            } catch (ClassNotFoundException notInTheBuildYet) {
                // nothing to forget
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sets the class's static fields of its own type, where it keeps its instance. */
    private static void setInstance(Class<?> type, Object instance) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                field.setAccessible(true);
                field.set(null, instance);
            }
        }
    }

    /** Starts LauncherActivity with the URL (or none) and follows its intent to MainActivity. */
    static ActivityController<MainActivity> start(String url) {
        Intent launch = url == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    /** Starts the browser and accepts the licence on first start, as a user does. */
    static MainActivity startAccepted(String url) {
        ActivityController<MainActivity> main = start(url);
        if (!AppPreferences.getInstance().isLicenseAccepted()) {
            click(R.id.positive_button);
        }
        return main.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, while background work (tasks, the network) runs.
     * Gives up after 20 s at least: a slow machine's first TLS handshakes take seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            pause();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets background work (the start page's feed request) finish and reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            pause();
        }
    }

    /** 25 ms for background threads, then the main thread's due work. */
    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Clicks a view of the dialog on top. */
    static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * The host's page load of what the WebView last loaded: started, finished, then titled (the
     * title comes last: Robolectric's WebView reports its URL as the title until then).
     */
    static void load(WebView webView, String title) {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        shadow.getWebViewClient().onPageStarted(webView, url, null);
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        shadow.getWebViewClient().onPageFinished(webView, url);
        if (title != null) {
            shadow.getWebChromeClient().onReceivedTitle(webView, title);
        }
        idle();
    }
}
