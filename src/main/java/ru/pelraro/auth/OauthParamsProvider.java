/*
 * Base for the per-application OAuth params providers. Subclasses map an account type string to
 * OauthParams, and useTestClientId reads a boolean switch from the default shared preferences,
 * giving false when the key is absent.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.pelraro.util.log.Log;

import unnamed.OauthParams;

public abstract class OauthParamsProvider {

    private static final Log LOG = Log.getLog(OauthParamsProvider.class);

    public abstract OauthParams getParams(String type, Context context);

    protected boolean useTestClientId(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(key, false);
    }
}
