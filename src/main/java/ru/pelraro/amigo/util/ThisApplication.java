package ru.pelraro.amigo.util;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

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
