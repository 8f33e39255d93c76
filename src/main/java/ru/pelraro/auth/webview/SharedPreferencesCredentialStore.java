package ru.pelraro.auth.webview;

import android.content.SharedPreferences;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.CredentialStore;

/**
 * Keeps each user's OAuth tokens in shared preferences, under keys that start with the user id.
 */
class SharedPreferencesCredentialStore implements CredentialStore {
    private static final String ACCESS_TOKEN = "_access_token";
    private static final String REFRESH_TOKEN = "_refresh_token";
    private static final String EXPIRES_IN = "_expires_in";

    private final SharedPreferences mPrefs;

    SharedPreferencesCredentialStore(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    @Override
    public boolean load(String userId, Credential credential) {
        if (!mPrefs.contains(userId + ACCESS_TOKEN)) {
            return false;
        }
        credential.setAccessToken(mPrefs.getString(userId + ACCESS_TOKEN, null));
        credential.setRefreshToken(mPrefs.getString(userId + REFRESH_TOKEN, null));
        if (mPrefs.contains(userId + EXPIRES_IN)) {
            credential.setExpirationTimeMilliseconds(mPrefs.getLong(userId + EXPIRES_IN, 0));
        }
        return true;
    }

    @Override
    public void store(String userId, Credential credential) {
        SharedPreferences.Editor editor = mPrefs.edit()
                .putString(userId + ACCESS_TOKEN, credential.getAccessToken())
                .putString(userId + REFRESH_TOKEN, credential.getRefreshToken());
        Long expires = credential.getExpirationTimeMilliseconds();
        if (expires != null) {
            editor.putLong(userId + EXPIRES_IN, expires);
        }
        editor.apply();
    }

    @Override
    public void delete(String userId, Credential credential) {
        mPrefs.edit().remove(userId + ACCESS_TOKEN).remove(userId + REFRESH_TOKEN).remove(userId + EXPIRES_IN).apply();
    }
}
