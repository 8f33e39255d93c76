package ru.pelraro.uikit.utils;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Enlarges the touch-sensitive area of a view. It installs a TouchDelegate on the view's parent
 * whose rectangle is the view's hit rectangle grown outward by the given paddings.
 */
public abstract class TouchAreaUtil {
    public static void expandTouchArea(final View view, final float padding) {
        // The casts truncate toward zero, so a padding of 7.9 becomes 7 pixels on each side.
        expandTouchArea(view, (int) padding, (int) padding, (int) padding, (int) padding);
    }

    public static void expandTouchArea(final View view, final int leftPadding, final int rightPadding, final int topPadding,  final int bottomPadding) {
        // The view must already be attached to a parent that is a View; otherwise parent is null
        // and the post fails.
        final View parent = (View) view.getParent();
        // Posting delays the measurement until the parent has run its queued work, so getHitRect
        // reports the laid-out bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect r = new Rect();

                view.getHitRect(r);
                r.top -= topPadding;
                r.left -= leftPadding;
                r.right += rightPadding;
                r.bottom += bottomPadding;

                // A view holds a single touch delegate, so a later call for another child of the
                // same parent replaces this one.
                parent.setTouchDelegate( new TouchDelegate(r , view));
            }
        });
    }
}
