/*
 * Builds a square bitmap at the launcher icon size that layers a colored bar, an overlay drawable
 * and a shrunken copy of a supplied icon, all centered on the overlay. The size and the overlay
 * are read through the shared application context, so that context must be set before any call.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import ru.pelraro.amigo.R;

import ru.pelraro.amigo.util.ThisApplication;

public class IconBuilder {

    /**
     * On API 11 and later the large launcher icon size comes from ActivityManager; older releases
     * fall back to the app_icon_size dimension, truncated from float pixels to int.
     */
    private static int getLauncherIconSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActivityManager am = (ActivityManager) ThisApplication.context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getLauncherLargeIconSize();
        } else {
            return (int) ThisApplication.context.getResources().getDimension(android.R.dimen.app_icon_size);
        }
    }

    public static Bitmap createColoredIcon(int color, Bitmap icon) {

        int dimension = getLauncherIconSize();
        Paint paint = new Paint();

        paint.setAntiAlias(true);

        Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Bitmap mc = BitmapFactory.decodeResource(ThisApplication.context.getResources(), R.drawable.ic_launcher_overlay);
        // Centers the overlay in the square. If the overlay is larger than the square, the offsets
        // go negative and the overlay is clipped evenly, e.g. a 96 square with a 72 overlay gives
        // left 12.
        int left = (bitmap.getWidth()-mc.getWidth())/2;
        int top = (bitmap.getHeight()-mc.getHeight())/2;

        paint.setColor(color);
        // The color fills the middle half of the overlay's width over its full height before the
        // overlay is drawn on top. For example, a 72-pixel overlay at left 12 gets a bar from x 30
        // to 66.
        canvas.drawRect(left + (mc.getWidth() / 4), top, left + ((mc.getWidth()) * 3 / 4), top + mc.getHeight(), paint);

        canvas.drawBitmap(mc, left, top, paint);

        //рисуем фавикон
        Bitmap resized = Bitmap.createScaledBitmap(icon, mc.getWidth()/3, mc.getHeight()/3, false);

        // The icon is scaled without filtering to a third of the overlay in each axis. It is
        // centered horizontally and placed a third of the leftover height down, e.g. a 72 overlay
        // gives a 24 icon at left+24, top+16.
        int ergLeft = left + (mc.getWidth()-resized.getWidth())/2;
        int ergTop = top + (mc.getHeight()-resized.getHeight())/3;

        canvas.drawBitmap(resized, ergLeft, ergTop, paint);

        return bitmap;
    }
}
