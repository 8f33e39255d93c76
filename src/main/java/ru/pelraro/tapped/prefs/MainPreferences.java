/*
 * Reads and writes a few app-wide values in the MAIN_PREFS SharedPreferences file, opening it on
 * every call instead of holding it. Each setter writes with apply(), which updates the in-memory
 * values at once and writes to disk in the background.
 */
package ru.pelraro.tapped.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.amigo.util.ThisApplication;

public class MainPreferences {

    private static final String MAIN_PREFS = "MAIN_PREFS";

    /**
     * Keys carry a version suffix, and values stored under another suffix are not read.
     */
    private static final String USER_ID = "USER_ID_v.1";
    private static final String CATEGORY_SCREEN = "CATEGORY_SCREEN_v.1";
    private static final String CATEGORY_HOMEVIEW = "CATEGORY_HOMEVIEW_v.1";
    private static final String APP_ONLINE = "APP_ONLINE_v.1";

    /**
     * Holds no state, so the shared instance only groups the accessors.
     */
    private static MainPreferences mInstance = null;
    public static MainPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new MainPreferences();
        }
        return mInstance;
    }

    public void putUserId(String userId) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_ID, userId);
        editor.apply();
    }

    /**
     * Returns null until putUserId has stored a value.
     */
    public String getUserId() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        return preferences.getString(USER_ID, null);
    }

    public void putCategoryScreenShowed(boolean show) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CATEGORY_SCREEN, show);
        editor.apply();
    }

    /**
     * Returns false until putCategoryScreenShowed has stored a value.
     */
    public boolean isCategoryScreenShowed() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        return preferences.getBoolean(CATEGORY_SCREEN, false);
    }

    public void putCategoryHomeView(boolean isHome) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CATEGORY_HOMEVIEW, isHome);
        editor.apply();
    }

    /**
     * Defaults to true, so the home view is assumed until it is set to false.
     */
    public boolean isCategoryHomeView() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        return preferences.getBoolean(CATEGORY_HOMEVIEW, true);
    }

    /**
     * The time the app was last in use, in milliseconds as System.currentTimeMillis() gives it:
     * MyGcmListenerService compares it with that. Stored as given.
     */
    public void putAppOnline(long millis) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(APP_ONLINE, millis);
        editor.apply();
    }

    /**
     * Returns 0 when putAppOnline has never run.
     */
    public long getAppOnline() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
        return preferences.getLong(APP_ONLINE, 0);
    }
}
