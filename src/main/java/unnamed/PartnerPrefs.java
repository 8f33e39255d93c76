/*
 * Maps each partner-flow setting to one fixed key and default, including the stored term, one-time
 * service flags, the uploaded marker and the parse-failed marker. Renaming a key string loses the
 * value stored under the old name, because reads fall back to the default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import ru.pelraro.amigo.util.ThisApplication;

/**
 * Lazily created singleton over the "ru.pelraro.mrb" preferences; ThisApplication.appContext must be
 * set before first use. Every write uses commit, so it blocks until stored.
 */
public class PartnerPrefs {

    private static PartnerPrefs instance;
    private SharedPreferences prefs;


    private PartnerPrefs() {

        prefs = ThisApplication.appContext.getSharedPreferences("ru.pelraro.mrb", Context.MODE_PRIVATE);

    }

    public static PartnerPrefs getInstance() {

        if (instance == null) {
            instance = new PartnerPrefs();
        }

        return instance;
    }

    /**
     * Returns null when the key is absent. Callers such as PartnerManager.init treat null as "no
     * stored term".
     */
    public String getString(String key) {

        String value = prefs.getString(key, null);
        return value;
    }

    public void putString(String key, String value) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();

    }

    /**
     * defaultValue is returned only when the key was never written.
     */
    public boolean getBoolean(String key, boolean defaultValue) {

        boolean value = prefs.getBoolean(key, defaultValue);

        return value;
    }

    public void putBoolean(String key, boolean value) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * @return utm_term
     */
    public String getUtmTerm() {

        String value = getString("utm_term");

        return value;
    }

    public void setUtmTerm(String value) {
        putString("utm_term", value);
    }

    public String getOldSendUrl() {

        String value = getString("oldSendUrl");

        return value;
    }

    public void setOldSendUrl(String value) {
        putString("oldSendUrl", value);
    }

    /**
     * Defaults to true, so the asset is read on first run until PartnerManager clears this flag.
     */
    public boolean shouldReadUtmTermFile() {

        boolean value = getBoolean("read_utmterm_file", true);

        return value;
    }

    /**
     * The Boolean setters unbox into putBoolean, so passing null throws NullPointerException.
     */
    public void setReadUtmTermFile(Boolean value) {
        putBoolean("read_utmterm_file", value);
    }

    public boolean isFirstStart() {

        boolean value = getBoolean("first_start", true);

        return value;
    }

    public void setFirstStart(boolean value) {
        putBoolean("first_start", value);
    }

    /**
     * Defaults to false. It becomes true once the partner flow ends, whether by success, an empty
     * term or a bad URL.
     */
    public boolean isUploadedPartner() {

        boolean value = getBoolean("uploaded_partner", false);

        return value;
    }

    public void setUploadedPartner(Boolean value) {
        putBoolean("uploaded_partner", value);
    }

    /**
     * Both one-time flags default to true and are set to false only after the matching service has
     * been started.
     */
    public boolean isPartnerFirstStart() {

        boolean value = getBoolean("partnerFirstStart", true);

        return value;
    }

    public void setPartnerFirstStart(Boolean value) {
        putBoolean("partnerFirstStart", value);
    }

    public boolean isPartnerFirstSearch() {

        boolean value = getBoolean("partnerFirstSearch", true);

        return value;
    }

    public void setPartnerFirstSearch(Boolean value) {
        putBoolean("partnerFirstSearch", value);
    }

    /**
     * Reset to false by each PartnerManager.init, then set true by any decoding, reading or fetch
     * failure in that run.
     */
    public boolean isTermParseFailed() {

        boolean value = getBoolean("termParseFailed", false);

        return value;
    }

    public void setTermParseFailed(Boolean value) {
        putBoolean("termParseFailed", value);
    }


}
