package ru.pelraro.amigo.customviews;

import android.app.Activity;

/**
 * Holds the activity whose address bar is in search mode. AddressBar sets it when search opens and
 * sets null when search closes, so the activity is not kept after that.
 */
public class SearchLayout {

    private static Activity searchActivity;

    public static void setSearchActivity(Activity activity) {
        searchActivity = activity;
    }
}
