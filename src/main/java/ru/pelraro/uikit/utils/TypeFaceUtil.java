/*
 * Loads typefaces from app assets and keeps them in a process-wide map keyed by asset path. Each
 * font file is read once and the same Typeface object is shared by every caller.
 */
package ru.pelraro.uikit.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "TypeFaceUtil", logLevel = Level.W)
public class TypeFaceUtil {
    private static final Log LOG = Log.getLog(TypeFaceUtil.class);

    private static final ConcurrentHashMap<String, Typeface> cache = new ConcurrentHashMap<String, Typeface>();

    /**
     * Returns null on failure, and failures are not stored, so a later call with the same name
     * tries again.
     */
    private static Typeface get(Context context, String assetName) {
        if (!cache.containsKey(assetName)) {
            Typeface tf;
            try {
                tf = Typeface.createFromAsset(context.getAssets(), assetName);
            } catch (Exception e) {
                LOG.w("Could not get typeface '" + assetName + "' because " + e.getMessage());
                return null;
            }
            // If two threads load the same missing font at once, putIfAbsent keeps the first one
            // stored, and both callers return that one from the map.
            cache.putIfAbsent(assetName, tf);
        }

        return cache.get(assetName);
    }

    public static Typeface getTypeface(Context context, String assetName) {
        return get(context, assetName);
    }
}
