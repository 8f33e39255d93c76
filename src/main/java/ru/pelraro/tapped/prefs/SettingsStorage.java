/*
 * Stores user and feed settings in the SETTINGS_STORAGE preferences file, opening it on each call
 * and writing with apply(). The int settings take the public constants below as values. Only the
 * percentage is range-checked, by clamping before the write.
 */
package ru.pelraro.tapped.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.amigo.util.ThisApplication;

public class SettingsStorage {

    private static final String SETTINGS_STORAGE = "SETTINGS_STORAGE_v.1";
    private static final String UNIQUE_ID = "UNIQUE_ID_v.1";
    private static final String DEBUG_INFO_VISIBLE = "DEBUG_INFO_VISIBLE_v.1";
    private static final String WHAT_TAG_VISIBLE = "WHAT_TAG_VISIBLE_v.1";
    private static final String FEED_TAGS_PARAM = "FEED_TAGS_PARAM_v.1";
    private static final String TAGS_MY_PERCANTAGE = "TAGS_MY_PERCANTAGE_v.1";

    /**
     * Values for putWhatTagVisible; ALWAYS_SECOND is returned when nothing is stored.
     */
    public static final int WHAT_TAG_VISIBLE_ALWAYS_SECOND = 0;
    public static final int WHAT_TAG_VISIBLE_TRY_FIRST = 1;

    /**
     * Values for putFeedTagsParam. The setter stores any int, so callers must pass one of these;
     * ALL_TAGS is returned when nothing is stored.
     */
    public static final int FEED_TAGS_PARAM_ALL_TAGS = 0;
    public static final int FEED_TAGS_PARAM_ONE_TAG = 1;
    public static final int FEED_TAGS_PARAM_ALL_TAGS_WITH_MY = 2;

    /**
     * Stateless; the shared instance only groups the accessors.
     */
    private static SettingsStorage mInstance = null;
    public static SettingsStorage getInstance() {
        if (mInstance == null) {
            mInstance = new SettingsStorage();
        }
        return mInstance;
    }


    public void putUniqueId(String uniqueId) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UNIQUE_ID, uniqueId);
        editor.apply();
    }

    public String getUniqueId() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        // Returns null until putUniqueId has stored one; nothing here generates an id.
        return preferences.getString(UNIQUE_ID, null);
    }

    public void putDebugInfo(boolean visible) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DEBUG_INFO_VISIBLE, visible);
        editor.apply();
    }

    public boolean getDebugInfo() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        // Off unless it has been explicitly enabled.
        return preferences.getBoolean(DEBUG_INFO_VISIBLE, false);
    }

    public void putWhatTagVisible(int what) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(WHAT_TAG_VISIBLE, what);
        editor.apply();
    }

    public int getWhatTagVisible() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt(WHAT_TAG_VISIBLE, WHAT_TAG_VISIBLE_ALWAYS_SECOND);
    }


    public void putFeedTagsParam(int param) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FEED_TAGS_PARAM, param);
        editor.apply();
    }

    public int getFeedTagsParam() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt(FEED_TAGS_PARAM, FEED_TAGS_PARAM_ALL_TAGS);
    }

    /**
     * Example: -5 is stored as 0 and 130 as 100; values already in range are stored unchanged.
     */
    public void putTagsMyPercantage(int param) {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clamp to the 0..100 percent range
        if (param < 0) {
            param = 0;
        }
        else if (param > 100) {
            param = 100;
        }
        editor.putInt(TAGS_MY_PERCANTAGE, param);
        editor.apply();
    }

    public int getTagsMyPercantage() {
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(SETTINGS_STORAGE, Context.MODE_PRIVATE);
        // Defaults to 20 when nothing was stored; the default is applied on read and never
        // written.
        return preferences.getInt(TAGS_MY_PERCANTAGE, 20);
    }



}
