package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import ru.pelraro.amigo.util.ThisApplication;

/**
 * Images are stored as PNG under "<key.hashCode()>_FT". Distinct keys with equal hashes share one
 * file: "Aa" and "BB" both map to "2112_FT". A null key throws.
 */
public class ImageLoader extends BaseImageCache {

    private static ImageLoader instance = null;

    private alo displayOptions;

    public ImageLoader(Context context) {
        super(context);

        this.displayOptions = new alo.a()
                .a(R.drawable.image_error)
                .b(R.drawable.image_error)
                .c(R.drawable.image_error)
                .a(true)
                .b(true)
                .a();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(ThisApplication.b);
        }
        return instance;
    }

    /**
     * Unlike FaviconCache, a rejected task throws to the caller here.
     */
    public void saveImage(final String key, Bitmap bitmap, final ImageLoadCallback callback) {
        new ImageSaveTask("" + key.hashCode(), bitmap, new SaveCallback() {
            @Override
            public void onSaved() {
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        }).execute(new Void[0]);
    }

    public void removeImage(String key, final ImageRemoveCallback callback) {
        new RemoveTask("" + key.hashCode(), callback).execute(new Void[0]);
    }

    private void displayKey(String key, ImageView imageView, amt listener) {
        alp.a().a(BaseImageCache.getUrl(key), imageView, displayOptions, listener);
    }

    public void display(String key, ImageView imageView, amt listener) {
        displayKey(BaseImageCache.buildKey("" + key.hashCode(), "FT"), imageView, listener);
    }

    public void load(String key, amt listener) {
        alp.a().a(BaseImageCache.getUrl(BaseImageCache.buildKey("" + key.hashCode(), "FT")), displayOptions, listener);
    }

    public interface ImageLoadCallback {
        void onLoaded();
    }

    public interface ImageRemoveCallback {
        void onRemoved();
    }

    /**
     * Deletes the "_FT" file on a background thread; the callback is optional.
     */
    class RemoveTask extends AsyncTask<Void, Void, Void> {

        public String key;
        public ImageRemoveCallback callback;

        public RemoveTask(String key, ImageRemoveCallback callback) {
            this.key = key;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return remove(params);
        }

        protected Void remove(Void... params) {
            ImageLoader.this.remove(BaseImageCache.buildKey(key, "FT"));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        protected void deliverResult(Void result) {
            super.onPostExecute(result);

            if (callback != null) {
                callback.onRemoved();
            }
        }
    }

    class ImageSaveTask extends SaveTask {

        public ImageSaveTask(String name, Bitmap bitmap, SaveCallback callback) {
            super(BaseImageCache.buildKey(name, "FT"), bitmap, callback, Bitmap.CompressFormat.PNG);
        }

        @Override
        protected Bitmap transform(Bitmap bitmap) {
            return bitmap;
        }

    }


}
