/*
 * Saves and removes images under file names derived from the hash code of a string key, tagged FT.
 * It shows or decodes them through Universal Image Loader's own ImageLoader, which is why that
 * class is always written out in full. Saves and removals run as AsyncTasks and report back on the
 * main thread. Keys with equal hash codes share one file.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;

public class ImageLoader extends BaseImageCache {

    private static ImageLoader instance = null;

    private DisplayImageOptions displayOptions;

    public ImageLoader(Context context) {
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
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader(ThisApplication.context);
        }
        return instance;
    }

    /**
     * The file name is the key's String hash plus "_FT", e.g. "ab" hashes to 3105 and is stored as
     * "3105_FT"; a null key throws before any task starts.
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

    /**
     * Deletes the file and its memory-cache entries in the background; callback may be null.
     */
    public void removeImage(String key, final ImageRemoveCallback callback) {
        new RemoveTask("" + key.hashCode(), callback).execute(new Void[0]);
    }

    private void displayKey(String key, ImageView imageView, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(BaseImageCache.getUrl(key), imageView, displayOptions, listener);
    }

    /**
     * Must hash the key the same way as saveImage to reach the same file.
     */
    public void display(String key, ImageView imageView, ImageLoadingListener listener) {
        displayKey(BaseImageCache.buildKey("" + key.hashCode(), "FT"), imageView, listener);
    }

    public void load(String key, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(BaseImageCache.getUrl(BaseImageCache.buildKey("" + key.hashCode(), "FT")), displayOptions, listener);
    }

    public interface ImageLoadCallback {
        void onLoaded();
    }

    public interface ImageRemoveCallback {
        void onRemoved();
    }

    /**
     * The key it receives is already hashed; remove adds the FT tag.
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

    /**
     * Adds the FT tag to the already hashed name and always writes PNG.
     */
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
