package ru.pelraro.auth.webview;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The second step of a two-step login, whose page the host app shows; the library keeps only the
 * cookie that the first step got for it.
 */
public class MailSecondStepActivity {
    public static final String PREF_KEY_TSA_COOKIE = "tsa_cookie";

    public static void setTsaCookie(Context context, String tsaCookie) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_TSA_COOKIE, tsaCookie).apply();
    }
}
