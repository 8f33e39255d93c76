/*
 * Stores site icons as PNG files keyed by an integer id with the tag FI, and shows or loads them,
 * or bundled favicon assets, through Universal Image Loader. Every request uses the same options:
 * the error drawable while loading, for an empty URI and on failure, plus memory and disk caching.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.RejectedExecutionException;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;

public class FaviconCache extends BaseImageCache {

    private static FaviconCache instance = null;

    private DisplayImageOptions displayOptions;

    public FaviconCache(Context context) {
        super(context);
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_error)
                .showImageForEmptyUri(R.drawable.image_error)
                .showImageOnFail(R.drawable.image_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Lazily creates one shared instance from ThisApplication.context.
     */
    public static FaviconCache getInstance() {
        if (instance == null) {
            instance = new FaviconCache(ThisApplication.context);
        }
        return instance;
    }

    /**
     * The id becomes "<id>_FI" in FaviconSaveTask, e.g. 7 gives "7_FI", and a null id gives
     * "null_FI". If the executor rejects the task, the rejection is only logged and callback never
     * fires.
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

    private void displayKey(String key, ImageView imageView, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(BaseImageCache.getUrl(key), imageView, displayOptions, listener);
    }

    /**
     * Uses the same "<id>_FI" key as saveIcon, so an icon is found only once its save has
     * finished; until then the error drawable shows.
     */
    public void displayIcon(Integer key, ImageView imageView, ImageLoadingListener listener) {
        displayKey(BaseImageCache.buildKey("" + key, "FI"), imageView, listener);
    }

    public void displayAsset(String path, ImageView imageView, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("assets://favicon/" + path, imageView, displayOptions, listener);
    }

    /**
     * Decodes the saved icon without a view; the result arrives through the listener.
     */
    public void loadIcon(Integer key, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(BaseImageCache.getUrl(BaseImageCache.buildKey("" + key, "FI")), displayOptions, listener);
    }

    public void loadAsset(String path, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage("assets://favicon/" + path, displayOptions, listener);
    }

    public interface IconCallback {
        void onDone();
    }

    class FaviconSaveTask extends SaveTask {

        public FaviconSaveTask(String name, Bitmap bitmap, SaveCallback callback) {
            // Adds the FI tag here, so callers pass the raw id, and always writes PNG.
            super(buildKey(name, "FI"), bitmap, callback, Bitmap.CompressFormat.PNG);
        }

        @Override
        protected Bitmap transform(Bitmap bitmap) {
            return bitmap;
        }

    }

}
