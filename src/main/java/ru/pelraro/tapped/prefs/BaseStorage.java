/*
 * Static helpers shared by the storage classes. They join id lists into comma-separated text,
 * remove sent ids from pending lists, and save or load a whole list as Gson JSON in its own
 * SharedPreferences file.
 */
package ru.pelraro.tapped.prefs;

import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;

import ru.pelraro.amigo.util.ThisApplication;

import com.google.gson.GsonBuilder;

public class BaseStorage {
    /**
     * Returns null for a null or empty list; otherwise it joins the ids with commas and leaves no
     * trailing comma, so [3, 8] gives "3,8".
     */
    protected static String getLongArrayAsString(ArrayList<Long> ids) {
        String string = null;

        if (ids != null) {
            int i = 0;

            for (Long id : ids) {
                if (string == null)
                    string = "";
                string += id;
                if (i < ids.size() - 1) {
                    string += ",";
                }
                i++;
            }
        }
        return string;
    }

    /**
     * Same joining rule as getLongArrayAsString, applied to Integer ids.
     */
    protected static String getIntArrayAsString(ArrayList<Integer> ids) {
        String string = null;

        if (ids != null) {
            int i = 0;

            for (Integer id : ids) {
                if (string == null)
                    string = "";
                string += id;
                if (i < ids.size() - 1) {
                    string += ",";
                }
                i++;
            }
        }
        return string;
    }

    /**
     * Takes the ids that a request sent off the pending list, one occurrence each, so ids added
     * while it was under way stay pending.
     */
    protected static <T> void removeSent(ArrayList<T> pending, ArrayList<T> sent) {
        for (T id : sent) {
            // remove(Object) matches by equality and drops only the first match, so pending [5, 7,
            // 5] minus sent [5] leaves [7, 5].
            pending.remove(id);
        }
    }

    protected static void saveArrayListToPrefs(String prefsKey, ArrayList list) {
        Log.d("CategoriesStorage", "save array size " + list.size() + " to " + prefsKey);
        // prefsKey names a whole preferences file opened in private mode 0, and clear() empties
        // it, so each key holds one list stored under "array".
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(prefsKey, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        String json = new GsonBuilder().create().toJson(list);

        // add array
        editor.putString("array", json);

        // apply() writes to disk asynchronously, while the in-memory preferences change at once.
        editor.apply();
    }

    protected static ArrayList getArrayListFromPrefs(String prefsKey, Type type) {
        Log.d("CategoriesStorage", "get array from " + prefsKey);
        ArrayList list = null;
        SharedPreferences preferences = ThisApplication.getContext().getSharedPreferences(prefsKey, 0);
        String jsonString = preferences.getString("array", null);
        // When nothing was saved under "array" the string is null and Gson returns null, so
        // callers must supply an empty list themselves.
        list = (ArrayList) new GsonBuilder().create().fromJson(jsonString, type);

        return list;
    }
}
