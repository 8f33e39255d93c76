/*
 * Creates a background drawable from a bitmap resource sized to the display, or a plain colour
 * drawable when the bitmap would take too much of the heap. Loading fills in default params, reads
 * only the image size, then returns a cached bitmap or decodes one and caches it. The decode takes
 * either a centred square region or the whole image. The resulting drawable draws a window the
 * size of its bounds, taken from the centre of the bitmap, without scaling.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.amigo.R;

/**
 * "Ресурсный" бумажный фон
 * <p/>
 * Доступные настройки:
 * <ul>
 * <li>maxWidth - предельная ширина итогового бумажного фона
 * <li>maxHeight - предельная высота итогового бумажного фона
 * <li>resourceId - R.bitmap требуемого фона
 * <li>backgroundColorRes - R.color цвета фона, который будет применентся если постоение обоев нерентабельно
 * </ul>
 */
public class ResourceBitmapDrawable extends BitmapDrawable {
    /**
     * Static cache keyed by resolved params. Weak values let the garbage collector reclaim a
     * bitmap once nothing else holds it, and the next request then decodes it again.
     */
    private static Map<DrawableParams, WeakReference<Bitmap>> bitmapCache = new HashMap();
    private int maxSide;

    public static Drawable create(Context context) {
        return create(context, new DrawableParams());
    }

    public static Drawable create(Context context, DrawableParams params) {
        final Bitmap bitmap = loadBitmap(context, params);
        // A null bitmap, from the heap check or a failed decode, falls back to the params'
        // background colour.
        return bitmap == null ? createFallbackDrawable(context, params) : wrap(context, bitmap);
    }

    protected static Bitmap loadBitmap(Context context, DrawableParams params) {
        // Changes the caller's params, replacing zero fields with defaults, so the resolved values
        // form the cache key.
        params.resolveDefaults(context);
        final BitmapFactory.Options options = readBounds(context, params);

        // The estimate assumes two bytes per pixel, taken as a share of the maximum heap. For
        // example, 1080 by 1920 is 4,147,200 bytes, about 1.5% of a 256 MB heap, truncated to 1,
        // so it loads. At 10% or more, null is returned.
        final int bitmapPercentOfHeap = (int) (options.outHeight * options.outWidth * 2 * 100f / Runtime.getRuntime().maxMemory());
        if (bitmapPercentOfHeap < 10) {
            return getCachedBitmap(context, params, options);
        }
        return null;
    }

    protected static Drawable wrap(Context context, Bitmap result) {
        return new ResourceBitmapDrawable(result, context.getResources());
    }

    protected static Drawable createFallbackDrawable(Context context, DrawableParams params) {
        return new ColorDrawable(context.getResources().getColor(params.backgroundColorRes));
    }

    private static Bitmap getCachedBitmap(Context context, DrawableParams params, BitmapFactory.Options options) {
        Bitmap result;
        final WeakReference<Bitmap> ref = bitmapCache.get(params);
        // A missing entry and a cleared reference both count as a miss. Only a non-null decoded
        // bitmap is stored.
        if (ref == null || ref.get() == null) {
            if ((result = decodeSampled(context, params, options)) != null) {
                bitmapCache.put(params, new WeakReference<Bitmap>(result));
            }
        } else {
            result = ref.get();
        }
        return result;
    }

    private static Bitmap decodeSampled(Context context, DrawableParams params, BitmapFactory.Options options) {
        Bitmap result;
        final Rect region = computeCropRect(params, options.outWidth, options.outHeight);
        if (region != null) {
            result = decodeRegion(context, params, region);
        } else {
            result = decodeFullBitmap(context, params);
        }
        return result;
    }

    private static Bitmap decodeRegion(Context context, DrawableParams params, Rect region) {
        Bitmap result = null;
        InputStream inputStream = context.getResources().openRawResource(params.resourceId);
        try {
            // Decodes only the crop rectangle from the raw resource stream. On IOException the
            // trace is printed and null is returned, which leads to the colour fallback. The
            // stream is closed in every case.
            final BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(inputStream, false);
            result = decoder.decodeRegion(region, new BitmapFactory.Options());
            decoder.recycle();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Bitmap decodeFullBitmap(Context context, DrawableParams params) {
        return BitmapFactory.decodeResource(context.getResources(), params.resourceId);
    }

    /**
     * Returns a centred square whose side is the larger of maxWidth and maxHeight, but only when
     * both image dimensions exceed that side; otherwise null selects a full decode. For example, a
     * 3000 by 2000 image with limits 1080 by 1920 gives side 1920 and Rect(540, 40, 2460, 1960).
     */
    private static Rect computeCropRect(DrawableParams params, int outWidth, int outHeight) {
        Rect region = null;
        final int maxSide = Math.max(params.maxWidth, params.maxHeight);
        if (outWidth > maxSide && outHeight > maxSide) {
            final int leftMargin = (outWidth - maxSide) / 2;
            final int topMargin = (outHeight - maxSide) / 2;
            region = new Rect(leftMargin, topMargin, leftMargin + maxSide, topMargin + maxSide);
        }
        return region;
    }

    protected ResourceBitmapDrawable(Bitmap bitmap, Resources resources) {
        super(resources, bitmap);
        this.maxSide = Math.max(bitmap.getHeight(), bitmap.getWidth());
    }

    @Override
    public void draw(Canvas canvas) {
        // The destination rect has the bounds' size at the canvas origin, and the source rect is
        // the same size, so the bitmap is drawn unscaled.
        canvas.drawBitmap(getBitmap(), getSourceRect(), getDestRect(), getPaint());
    }

    /**
     * Takes a window the size of the bounds, centred in the bitmap.
     */
    protected Rect getSourceRect() {
        // For example, a 1920 by 1920 bitmap in 1080 by 1920 bounds gives margins 420 and 0, so
        // the source is Rect(420, 0, 1500, 1920).
        final int leftMargin = (getBitmap().getWidth() - getBounds().width()) / 2;
        final int topMargin = (getBitmap().getHeight() - getBounds().height()) / 2;
        return new Rect(leftMargin, topMargin, leftMargin + getBounds().width(), topMargin + getBounds().height());
    }

    protected RectF getDestRect() {
        return new RectF(0, 0, getBounds().width(), getBounds().height());
    }

    static BitmapFactory.Options readBounds(Context context, DrawableParams params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), params.resourceId, options);
        return options;
    }

    /**
     * Load settings where zero means unset. resolveDefaults replaces a zero width and height with
     * the display size, and zero resource and colour ids with the picture background resources.
     */
    public static class DrawableParams {
        private int maxWidth;
        private int maxHeight;
        private int resourceId;
        private int backgroundColorRes;

        private void resolveDefaults(Context context) {
            final Point displaySize = getDisplaySize(context);
            maxWidth = valueOrDefault(maxWidth, displaySize.x);
            maxHeight = valueOrDefault(maxHeight, displaySize.y);
            resourceId = valueOrDefault(resourceId, R.drawable.picture_background);
            backgroundColorRes = valueOrDefault(backgroundColorRes, R.color.picture_background);
        }

        private int valueOrDefault(int current, int defaultValue) {
            return current != 0 ? current : defaultValue;
        }

        private Point getDisplaySize(Context context) {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            return size;
        }

        /**
         * Equality and hashCode use all four fields, so two params with the same resolved values
         * share one cache entry.
         */
        @Override
        public boolean equals(Object o) {
            boolean eq = true;
            if (this != o) {
                if (o instanceof DrawableParams) {
                    final DrawableParams params = (DrawableParams) o;
                    if (backgroundColorRes != params.backgroundColorRes) {
                        eq = false;
                    } else if (maxHeight != params.maxHeight) {
                        eq = false;
                    } else if (resourceId != params.resourceId) {
                        eq = false;
                    } else if (maxWidth != params.maxWidth) {
                        eq = false;
                    }
                } else {
                    eq = false;
                }
            }
            return eq;
        }

        @Override
        public int hashCode() {
            int result = resourceId;
            result = 31 * result + backgroundColorRes;
            result = 31 * result + maxWidth;
            result = 31 * result + maxHeight;
            return result;
        }
    }
}
