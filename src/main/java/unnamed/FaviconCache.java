package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.concurrent.RejectedExecutionException;

import ru.pelraro.amigo.util.ThisApplication;

/**
 * Icons are stored as PNG files named "<key>_FI" in the shared files directory.
 */
public class FaviconCache extends BaseImageCache {

    private static FaviconCache instance = null;

    private alo displayOptions;

    public FaviconCache(Context context) {
        super(context);
        this.displayOptions = new alo.a()
                .a(R.drawable.image_error)
                .b(R.drawable.image_error)
                .c(R.drawable.image_error)
                .a(true)
                .b(true)
                .a();
    }

    public static FaviconCache getInstance() {
        if (instance == null) {
            instance = new FaviconCache(ThisApplication.b);
        }
        return instance;
    }

    /**
     * A null key becomes the name "null". If the task is rejected, nothing is saved and the
     * callback never runs.
     */
    public void saveIcon(final Integer key, Bitmap bitmap, final IconCallback callback) {
        try {
            new FaviconSaveTask("" + key, bitmap, new SaveCallback() {
                @Override
                public void onSaved() {
                    if (callback != null) {
                        callback.onDone();
                    }
                }
            }).execute(new Void[0]);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    private void displayKey(String key, ImageView imageView, amt listener) {
        alp.a().a(BaseImageCache.getUrl(key), imageView, displayOptions, listener);
    }

    public void displayIcon(Integer key, ImageView imageView, amt listener) {
        displayKey(BaseImageCache.buildKey("" + key, "FI"), imageView, listener);
    }

    /**
     * Loads from "favicon/" inside the app's assets, not from the files directory.
     */
    public void displayAsset(String path, ImageView imageView, amt listener) {
        alp.a().a("assets://favicon/" + path, imageView, displayOptions, listener);
    }

    public void loadIcon(Integer key, amt listener) {
        alp.a().a(BaseImageCache.getUrl(BaseImageCache.buildKey("" + key, "FI")), displayOptions, listener);
    }

    public void loadAsset(String path, amt listener) {
        alp.a().a("assets://favicon/" + path, displayOptions, listener);
    }

    public interface IconCallback {
        void onDone();
    }

    class FaviconSaveTask extends SaveTask {

        public FaviconSaveTask(String name, Bitmap bitmap, SaveCallback callback) {
            super(buildKey(name, "FI"), bitmap, callback, Bitmap.CompressFormat.PNG);
        }

        @Override
        protected Bitmap transform(Bitmap bitmap) {
            return bitmap;
        }

    }

}
