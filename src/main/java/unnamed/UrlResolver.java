/*
 * Settles the referrer gp from two reported sources, an MRDS value and an AdWords value, each kept
 * with a received flag in the GPController SharedPreferences. Every report and every new listener
 * runs notifyListeners, which writes the chosen gp to AppPreferences. Once a choice exists, it
 * hands that gp to each waiting listener and drops the listener. Listeners added before either
 * source has reported wait in the static list.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UrlResolver {

    private static List<GpListener> listeners = new ArrayList<GpListener>();

    private static void notifyListeners(Context context) {
        // Read without a default, so null here means no AdWords gp has ever been stored.
        String adWordsGp = loadGp(context, "ru.pelraro.amigo.util.adwords.GPController.ADWORDS_GP_KEY", null);
        boolean hasValidAdwordsGP = adWordsGp != null;
        boolean hasReceivedAdWords = hasAdWordsReceived(context);

        boolean hasResult = false;

        // An MRDS report wins over AdWords; its stored gp is used, or "700000" if it reported
        // null.
        if (hasMrdsGp(context)) {
            hasResult = true;
            AppPreferences.getInstance().setReferrerGp(loadGp(context, "ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_KEY", "700000"));
        } else if (hasReceivedAdWords) {
            hasResult = true;
            // A stored AdWords gp wins. Otherwise the MRDS value or "700000" is taken only when
            // the referrer gp is unset or already "700000", so a previously chosen gp is kept.
            if (hasValidAdwordsGP) {
                AppPreferences.getInstance().setReferrerGp(adWordsGp);
            } else if (AppPreferences.getInstance().getReferrerGp() == null || "700000".equals(AppPreferences.getInstance().getReferrerGp())) {
                AppPreferences.getInstance().setReferrerGp(loadGp(context, "ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_KEY", "700000"));
            }
        }
        Log.i("GPController", "Attempting to notify with params:" +
                " hasValidAdwordsGP=" + hasValidAdwordsGP +
                " hasReceivedAdWords=" + hasReceivedAdWords +
                " RESULT NOTIFY=" + hasResult);
        // Each listener gets the value once and is removed; with no result yet, they stay for a
        // later report.
        if (hasResult) {
            Iterator<GpListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onGpReceived(AppPreferences.getInstance().getReferrerGp());
                iterator.remove();
            }
        }
    }

    public static void onMrdsGpReceived(Context context, String gp) {
        Log.i("GPController", "Received MRDS_GP=" + gp);
        context.getSharedPreferences("GPController", Context.MODE_PRIVATE).edit().putBoolean("ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_RECEIVED_KEY", true).apply();
        saveGp(context, gp, "ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_KEY");
        notifyListeners(context);
    }

    /**
     * A null gp still sets the received flag but stores nothing, so an earlier stored AdWords gp
     * remains and is used; e.g. after "123456" and then null, listeners still get "123456".
     */
    public static void onAdWordsGpReceived(Context context, String gp) {
        Log.i("GPController", "Received AD_WORDS_GP=" + gp);
        context.getSharedPreferences("GPController", Context.MODE_PRIVATE).edit().putBoolean("ru.pelraro.amigo.util.adwords.GPController.ADWORDS_GP_RECEIVED_KEY", true).apply();
        saveGp(context, gp, "ru.pelraro.amigo.util.adwords.GPController.ADWORDS_GP_KEY");
        notifyListeners(context);
    }

    /**
     * A listener added after a result exists is answered at once, inside this call.
     */
    public static void addListener(Context context, GpListener listener) {
        listeners.add(listener);
        notifyListeners(context);
    }

    public interface GpListener {
        void onGpReceived(String gp);
    }

    private static boolean hasMrdsGp(Context context) {
        return context.getSharedPreferences("GPController", Context.MODE_PRIVATE).getBoolean("ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_RECEIVED_KEY", false);
    }

    private static boolean hasAdWordsReceived(Context context) {
        return context.getSharedPreferences("GPController", Context.MODE_PRIVATE).getBoolean("ru.pelraro.amigo.util.adwords.GPController.ADWORDS_GP_RECEIVED_KEY", false);
    }

    /**
     * Null values are not written, so an old value under the key survives.
     */
    private static void saveGp(Context context, String gp, String key) {
        checkKey(key);
        if (gp != null) {
            context.getSharedPreferences("GPController", Context.MODE_PRIVATE).edit().putString(key, gp).apply();
        }
    }

    private static String loadGp(Context context, String key, String default_) {
        checkKey(key);
        return context.getSharedPreferences("GPController", Context.MODE_PRIVATE).getString(key, default_);
    }

    /**
     * Only the two gp keys are allowed; anything else throws IllegalArgumentException.
     */
    private static void checkKey(String key) {
        if (!key.equals("ru.pelraro.amigo.util.adwords.GPController.ADWORDS_GP_KEY") && !key.equals("ru.pelraro.amigo.util.adwords.GPController.MRDS_GP_KEY")) {
            throw new IllegalArgumentException("Wrong key=" + key);
        }
    }

    /**
     * Both outcomes mark AdWords as received, so even a failed load lets notifyListeners fall back
     * and release waiting listeners.
     */
    public static AdWordsLoader.AdWordsCallback createCallback(final Context context) {
        return new AdWordsLoader.AdWordsCallback() {
            @Override
            public void onLoaded(String gp) {
                UrlResolver.onAdWordsGpReceived(context, gp);
            }

            @Override
            public void onFailed() {
                UrlResolver.onAdWordsGpReceived(context, null);
            }
        };
    }

}
