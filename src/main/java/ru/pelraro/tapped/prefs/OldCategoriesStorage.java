/*
 * Keeps one list of checked integer ids in memory and as a JSON string in its own preferences
 * file, reading the file only while the cache is empty.
 */
package ru.pelraro.tapped.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import ru.pelraro.amigo.util.ThisApplication;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class OldCategoriesStorage {

    private static final String CHECKED_STORAGE = "CHECKED_STORAGE_v.2";

    private static OldCategoriesStorage mInstance = null;
    public static OldCategoriesStorage getInstance() {
        if (mInstance == null) {
            mInstance = new OldCategoriesStorage();
        }
        return mInstance;
    }

    private ArrayList<Integer> mCheckedData;

    /**
     * editor.clear() empties the whole file first, so "checked" ends up as its only key.
     */
    public void saveChecked(ArrayList<Integer> list) {
        // A new list, as the caller may pass back the one getChecked returned.
        mCheckedData = new ArrayList<>(list);
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(CHECKED_STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        String json = new GsonBuilder().create().toJson(list);
        editor.putString("checked",json);
        editor.apply();
    }

    /**
     * Returns null when nothing was stored; otherwise it returns the cached list itself, so
     * changes to it show up in later calls until saveChecked replaces it.
     */
    public ArrayList<Integer> getChecked() {
        if (mCheckedData == null) {
            SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(CHECKED_STORAGE, Context.MODE_PRIVATE);
            String json = preferences.getString("checked",null);
            mCheckedData = new GsonBuilder().create().fromJson(json, new TypeToken<ArrayList<Integer>>(){}.getType());
        }
        return mCheckedData;
    }

    /**
     * Stores an empty JSON array, so getChecked then returns an empty list rather than null.
     */
    public void clear() {
        saveChecked(new ArrayList<Integer>());
    }

}
