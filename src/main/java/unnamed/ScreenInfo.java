package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Width and height are raw pixels of the default display, read through this activity's window
 * manager.
 */
public class ScreenInfo {
    public static DisplaySize getDisplaySize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplaySize displaySize = new DisplaySize();
        displaySize.width = metrics.widthPixels;
        displaySize.height = metrics.heightPixels;
        displaySize.density = metrics.density;

        return displaySize;
    }

    public static class DisplaySize {
        private int width = 0;
        private int height = 0;
        private float density = 0;

        /**
         * Picks the longer edge whatever the orientation: 1080x1920 and 1920x1080 both give 1920.
         */
        public int getLargerSide() {
            return Math.max(getWidth(), getHeight());
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
