/*
 * Scales bitmaps to a 320 dp width before the base cache stores them, and later removes or
 * displays them under that same key. Saving and removal run on AsyncTasks whose callbacks fire
 * after the work. display hands getUrl of the key to the Universal Image Loader singleton, so it
 * shows what was saved.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.ThisApplication;

/**
 * Shared loader that saves, removes and displays bitmaps under keys built from the URL with the "T"
 * suffix.
 */
public class BitmapLoader extends BaseImageCache {
	private static BitmapLoader instance = null;
	private DisplayImageOptions displayOptions;
	
	public static BitmapLoader getInstance() {
		if (instance == null) {
			// Built on the first call, from the application instance held by ThisApplication.
			instance = new BitmapLoader(ThisApplication.instance);
		}
		return instance;
	}
	
	public BitmapLoader(Context context) {
		super(context);
		
		// An empty URI or a failed load shows icon_clear; loaded images are cached in memory and
		// on disk.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon_clear).showImageOnFail(R.drawable.icon_clear)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap) {
		Bitmap scaledBitmap = null;
		// A null or recycled bitmap, or any error while scaling, gives null.
		if (bitmap != null && !bitmap.isRecycled()) {
			try {
					// 320 dp in pixels, e.g. 640 at a density of 2.
					int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getContext().getResources().getDisplayMetrics());
					// Keeps the aspect ratio with integer math: a 1000x500 source at width 640
					// gives 500*640/1000 = 320.
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return scaledBitmap;
	}
	
	public void saveScaledBitmap(String url, Bitmap bitmap,  final ImageCallback callback) {
		
		ScaleTask task = new ScaleTask(url, bitmap, new SaveCallback() {
			@Override
			public void onSaved() {
				// callback may be null.
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
		task.execute();
	}
	
	public void removeImage(String url, RemoveListener listener) {
		RemoveTask task = new RemoveTask(url,listener);
		task.execute();
	}
	
	class ScaleTask extends BaseImageCache.SaveTask {

		public ScaleTask(String url, Bitmap bitmap, SaveCallback callback) {
			// Uses the same "T" key as RemoveTask and display, so all three refer to one stored
			// entry.
			super(buildKey(url, "T"), bitmap, callback);
		}

		@Override
		protected Bitmap transform(Bitmap bitmap) {
			return scaleBitmap(bitmap);
		}
		
	}
	
	class RemoveTask extends AsyncTask<Void, Void, Void> {
		public String url;
		public RemoveListener listener;
		
		public RemoveTask(String url,RemoveListener listener) {
			this.url = url;
			this.listener=listener;
		}
		
	
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread with the same "T" key the save used.
			BitmapLoader.this.remove(buildKey(url, "T"));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Notified on the main thread once removal is done; listener may be null.
			if(listener!=null)
				listener.onRemoved();
		}

		
	}
	
	private void displayInto(String url, ImageView view, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(getUrl(url), view, displayOptions, listener);
	}
	
	public void display(String url, ImageView view, ImageLoadingListener listener) {
		displayInto(buildKey(url, "T"), view, listener);
	}
	
	public interface ImageCallback {
		public void onComplete();
	}
	public interface RemoveListener {
		public void onRemoved();
	}
}
