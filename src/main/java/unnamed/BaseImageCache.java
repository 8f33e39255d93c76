package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseImageCache {

    private static Context appContext;
    private static File cacheDir;
    private static String urlPrefix;

    public BaseImageCache(Context context) {
        this.appContext = context;
        this.cacheDir = getContext().getFilesDir();
        this.urlPrefix = "file://" + cacheDir.getAbsolutePath();
    }

    public Context getContext() {
        return this.appContext;
    }

    /**
     * Appends the tag after the key, e.g. buildKey("42", "FI") gives "42_FI".
     */
    static public String buildKey(String key, String prefix) {
        return key + "_" + prefix;
    }

    /**
     * A null bitmap only deletes the entry. Write and close errors, out-of-memory included, are
     * printed and the method returns normally.
     */
    protected void saveBitmap(String key, Bitmap bitmap, Bitmap.CompressFormat format) {
        remove(key);
        if (bitmap != null) {
            File dest = new File(getCacheDir(), key);

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dest);
                // Quality 100 matters only for lossy formats such as JPEG; PNG ignores it.
                bitmap.compress(format, 100, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Display, load and remove all build their URL here, so the memory-cache entry evicted in
     * remove matches the one created when the key was shown.
     */
    static public String getUrl(String key) {
        return getUrlPrefix() + "/" + "/" + key;
    }

    public void remove(String key) {
        File imageFile = new File(getCacheDir(), key);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        MemoryCacheUtils.removeFromCache(getUrl(key), ImageLoader.getInstance().getMemoryCache());
    }

    static public File getCacheDir() {
        return cacheDir;
    }

    static public String getUrlPrefix() {
        return urlPrefix;
    }

    public class SaveTask extends AsyncTask<Void, Void, Void> {
        private String name;
        private Bitmap bitmap;
        private SaveCallback callback;
        private Bitmap.CompressFormat format;

        public SaveTask(String name, Bitmap bitmap, SaveCallback callback) {
            this.name = name;
            this.bitmap = bitmap;
            this.callback = callback;
            this.format = Bitmap.CompressFormat.JPEG;
        }

        public SaveTask(String name, Bitmap bitmap, SaveCallback callback, Bitmap.CompressFormat format) {
            this(name, bitmap, callback);
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return save(params);
        }

        /**
         * Hook run on the background thread just before compression; the base version returns the
         * bitmap unchanged.
         */
        protected Bitmap transform(Bitmap bitmap) {
            return bitmap;
        }

        protected Void save(Void... params) {
            BaseImageCache.this.saveBitmap(name, transform(this.bitmap), this.format);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        protected void deliverResult(Void result) {
            super.onPostExecute(result);

            // Called without a null check, so every SaveTask needs a non-null callback.
            this.callback.onSaved();
        }
    }

    public interface SaveCallback {
        void onSaved();
    }

}
