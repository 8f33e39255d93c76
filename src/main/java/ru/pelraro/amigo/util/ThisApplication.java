package ru.pelraro.amigo.util;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

import unnamed.AppPreferences;
import unnamed.AppVersionChecker;

/**
 * The application: keeps its context for the classes that read it statically, under each name
 * they use.
 */
public class ThisApplication extends Application {

    public static ThisApplication instance;
    public static Context context, app, appContext, b;
    /** The page text size chosen in the menu, as the menu's option value. */
    public static String textSize;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = app = appContext = b = this;
        // The image caches (favicons, tab previews, thumbnails) load through Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        AppVersionChecker.init(new AppVersionChecker.AppVersionCallback() {
            @Override
            public void onFirstInstall(AppVersionChecker.AppVersionInfo currentVersion) {
                // A new install shows the licence until it is accepted (MainActivity).
                AppPreferences.getInstance().setMustAcceptLicense(true);
            }

            @Override
            public void onUpgrade(AppVersionChecker.AppVersionInfo oldVersion, AppVersionChecker.AppVersionInfo newVersion) {
            }

            @Override
            public void onSameVersion(AppVersionChecker.AppVersionInfo currentVersion) {
            }
        });
    }

    public static Context c() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    /** The UI language code, e.g. "ru". */
    public static String b() {
        return Locale.getDefault().getLanguage();
    }

    public static void setTextSize(String size) {
        textSize = size;
    }
}
