package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating heads over other apps: each view added is shown in its own overlay window (the caller
 * holds the overlay permission). A head follows the finger; let go, it docks to the nearer side
 * edge when docking is on, and shows the docked drawable there. Dropped at the bottom of the screen
 * it is dismissed: the action listener runs, the heads go and the ChatHeadListener finishes. A tap
 * without a drag is the view's own click.
 */
public class ChatHeadManager {

    public interface ActionListener {
        /** The user dismissed the heads. */
        void onAction();
    }

    public static class Options {
        /**
         * The side of the head's window relative to the view's larger side; the view sits in its
         * middle. The square root of 2 leaves room for a round outline through the view's corners.
         */
        public float shapeRatio = 1;
        /** Pixels between a docked head and the screen edge. */
        public int margin;
    }

    private final Context context;
    private final ChatHeadListener listener;
    private final WindowManager windowManager;
    private final List<View> heads = new ArrayList<View>();
    private ActionListener actionListener;
    private boolean dockToEdge;
    private int dockedDrawable;

    public ChatHeadManager(Context context, ChatHeadListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setDockToEdge(boolean dockToEdge) {
        this.dockToEdge = dockToEdge;
    }

    public void setDockedDrawable(int drawableRes) {
        this.dockedDrawable = drawableRes;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Shows the view as a new head, docked at the left edge a third of the way down the screen.
     */
    public void addView(View view, Options options) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int side = Math.round(Math.max(view.getMeasuredWidth(), view.getMeasuredHeight()) * options.shapeRatio);
        FrameLayout head = new FrameLayout(context);
        head.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(side, side,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = screen().heightPixels / 3;
        dock(head, params, options.margin);

        view.setOnTouchListener(new HeadTouchListener(head, params, options.margin));
        windowManager.addView(head, params);
        heads.add(head);
    }

    public void removeAllViews() {
        for (View head : heads) {
            windowManager.removeView(head);
        }
        heads.clear();
    }

    private DisplayMetrics screen() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * At the nearer side edge, margin pixels from it. Without docking the head stays where it is.
     */
    private void dock(View head, WindowManager.LayoutParams params, int margin) {
        if (dockToEdge) {
            int width = screen().widthPixels;
            params.x = params.x + params.width / 2 < width / 2 ? margin : width - params.width - margin;
            head.setBackgroundResource(dockedDrawable);
        }
    }

    private void dismiss() {
        removeAllViews();
        if (actionListener != null) {
            actionListener.onAction();
        }
        listener.onFinish();
    }

    private class HeadTouchListener implements View.OnTouchListener {
        private final View head;
        private final WindowManager.LayoutParams params;
        private final int margin;
        private final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;

        HeadTouchListener(View head, WindowManager.LayoutParams params, int margin) {
            this.head = head;
            this.params = params;
            this.margin = margin;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        // Undocked while it moves.
                        dragging = true;
                        head.setBackgroundResource(0);
                    }
                    if (dragging) {
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(head, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        view.performClick();
                    } else if (event.getRawY() > screen().heightPixels - params.height) {
                        dismiss();
                    } else {
                        dock(head, params, margin);
                        windowManager.updateViewLayout(head, params);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dock(head, params, margin);
                        windowManager.updateViewLayout(head, params);
                    }
                    return true;
            }
            return false;
        }
    }
}
