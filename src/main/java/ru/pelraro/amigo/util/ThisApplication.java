package ru.pelraro.amigo.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import unnamed.AdWordsLoader;
import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.AppVersionChecker;
import unnamed.InstallationId;
import unnamed.RetentionTracker;
import unnamed.UrlResolver;

/**
 * The application: keeps its context for the classes that read it statically, under each name
 * they use.
 */
public class ThisApplication extends Application {

    public static ThisApplication instance;
    public static Context context, app, appContext;
    /** The page text size chosen in the menu, as the menu's option value. */
    public static String textSize;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = app = appContext = this;
        // The image caches (favicons, tab previews, thumbnails) load through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppVersionChecker.init(new AppVersionChecker.AppVersionCallback() {
            @Override
            public void onFirstInstall(AppVersionChecker.AppVersionInfo currentVersion) {
                // A new install shows the licence until it is accepted (MainActivity).
                AppPreferences.getInstance().setMustAcceptLicense(true);
                // The first open goes to AdWords once; the gp of its campaign settles the referrer.
                AdWordsLoader.getInstance(ThisApplication.this).requestLoad(UrlResolver.createCallback(ThisApplication.this));
                // Retention is counted from this install on (MainActivity checks it).
                RetentionTracker.requestCheck(ThisApplication.this);
            }

            @Override
            public void onUpgrade(AppVersionChecker.AppVersionInfo oldVersion, AppVersionChecker.AppVersionInfo newVersion) {
                AdWordsLoader.getInstance(ThisApplication.this).loadIfRequested(UrlResolver.createCallback(ThisApplication.this));
            }

            @Override
            public void onSameVersion(AppVersionChecker.AppVersionInfo currentVersion) {
                // An earlier start's conversion that has not settled yet goes on.
                AdWordsLoader.getInstance(ThisApplication.this).loadIfRequested(UrlResolver.createCallback(ThisApplication.this));
            }
        });
        // The install's id file is made on first use.
        InstallationId.getInstallationId(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            /** The activities started and not yet stopped: the Flurry session lasts while there are any. */
            private int started;

            @Override
            public void onActivityStarted(Activity activity) {
                if (started++ == 0) {
                    AnalyticsTracker.getInstance().startFlurrySession(activity);
                }
                AnalyticsTracker.getInstance().sendMyTrackerStartActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                AnalyticsTracker.getInstance().sendMyTrackerStopActivity(activity);
                if (--started == 0) {
                    AnalyticsTracker.getInstance().endFlurrySession(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /** The UI language code, e.g. "ru". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void setTextSize(String size) {
        textSize = size;
    }
}
