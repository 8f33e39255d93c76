package ru.pelraro.amigo.customviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A DrawerLayout with one more drawer, which slides down from the top edge: the child with
 * layout_gravity="top" (the tab list). Left and right drawers work as in DrawerLayout. The top one
 * opens by a drag from the top edge or by openDrawer(Gravity.TOP), and closes by a drag while it
 * moves, a tap below it, closeDrawer() or closeDrawer(Gravity.TOP).
 */
public class TopDrawerLayout extends DrawerLayout {
    private final ViewDragHelper mTopDragger;
    private final List<DrawerListener> listeners = new ArrayList<>();
    private View topDrawer;
    /**
     * How far the top drawer is shown: 0 closed, 1 fully open.
     */
    private float topOffset = 0;
    /**
     * Set once the drawer has settled fully open, cleared once it has settled closed.
     */
    private boolean topOpen = false;
    private int topLockMode = LOCK_MODE_UNLOCKED;

    private final Runnable settleTop = new Runnable() {
        @Override
        public void run() {
            if (mTopDragger.continueSettling(true)) {
                ViewCompat.postOnAnimation(TopDrawerLayout.this, this);
            }
        }
    };

    public TopDrawerLayout(Context context) {
        this(context, null);
    }

    public TopDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTopDragger = ViewDragHelper.create(this, 1.0f, new TopDragCallback());
        mTopDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_TOP);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
            // DrawerLayout takes only left and right drawers, so the top one passes there for
            // content, and onMeasure and onLayout below place it again.
            if (lp.gravity == Gravity.TOP) {
                topDrawer = getChildAt(i);
                lp.gravity = Gravity.NO_GRAVITY;
                topDrawer.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topDrawer != null) {
            LayoutParams lp = (LayoutParams) topDrawer.getLayoutParams();
            topDrawer.measure(getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (topDrawer != null) {
            LayoutParams lp = (LayoutParams) topDrawer.getLayoutParams();
            int height = topDrawer.getMeasuredHeight();
            int top = (int) (height * topOffset) - height;
            topDrawer.layout(lp.leftMargin, top, lp.leftMargin + topDrawer.getMeasuredWidth(), top + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptForDrag = topDrawer != null && mTopDragger.shouldInterceptTouchEvent(ev);
        // A touch below the open drawer is kept from the content: onTouchEvent closes the drawer.
        boolean interceptForTap = topOpen && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() > topDrawer.getBottom();
        return super.onInterceptTouchEvent(ev) | interceptForDrag | interceptForTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (topDrawer != null) {
            mTopDragger.processTouchEvent(ev);
            if (topOpen && ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getY() > topDrawer.getBottom()
                    && mTopDragger.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                closeDrawer(topDrawer);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Closes the top drawer.
     */
    public void closeDrawer() {
        closeDrawer(Gravity.TOP);
    }

    @Override
    public void openDrawer(int gravity) {
        if (gravity == Gravity.TOP) {
            openDrawer(topDrawer);
        } else {
            super.openDrawer(gravity);
        }
    }

    @Override
    public void closeDrawer(int gravity) {
        if (gravity == Gravity.TOP) {
            closeDrawer(topDrawer);
        } else {
            super.closeDrawer(gravity);
        }
    }

    @Override
    public void openDrawer(View drawerView) {
        if (drawerView != null && drawerView == topDrawer) {
            moveTopDrawer(true);
        } else {
            super.openDrawer(drawerView);
        }
    }

    @Override
    public void closeDrawer(View drawerView) {
        if (drawerView != null && drawerView == topDrawer) {
            moveTopDrawer(false);
        } else {
            super.closeDrawer(drawerView);
        }
    }

    @Override
    public boolean isDrawerOpen(View drawer) {
        if (drawer != null && drawer == topDrawer) {
            return topOpen;
        }
        return super.isDrawerOpen(drawer);
    }

    /**
     * Like DrawerLayout's, for all drawers: the top one as well.
     */
    @Override
    public void setDrawerLockMode(int lockMode) {
        super.setDrawerLockMode(lockMode);
        topLockMode = lockMode;
        if (topDrawer != null && lockMode != LOCK_MODE_UNLOCKED) {
            mTopDragger.cancel();
            moveTopDrawer(lockMode == LOCK_MODE_LOCKED_OPEN);
        }
    }

    /**
     * Adds rather than replaces: TabManager2 and NavigationDrawerController each set their listener
     * on this one layout. Every listener hears every drawer, told apart by drawerView.
     */
    @Override
    public void setDrawerListener(DrawerListener listener) {
        addDrawerListener(listener);
    }

    @Override
    public void addDrawerListener(DrawerListener listener) {
        super.addDrawerListener(listener);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeDrawerListener(DrawerListener listener) {
        super.removeDrawerListener(listener);
        listeners.remove(listener);
    }

    private void moveTopDrawer(boolean open) {
        if (!ViewCompat.isLaidOut(this)) {
            // Nothing to slide yet: onLayout puts the drawer where the offset says.
            topOffset = open ? 1 : 0;
            topOpen = open;
            topDrawer.setVisibility(open ? VISIBLE : INVISIBLE);
        } else if (mTopDragger.smoothSlideViewTo(topDrawer, topDrawer.getLeft(), open ? 0 : -topDrawer.getHeight())) {
            ViewCompat.postOnAnimation(this, settleTop);
        }
    }

    private class TopDragCallback extends ViewDragHelper.Callback {
        /**
         * Caught only while it moves: a drag on the open drawer scrolls the tab list in it.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == topDrawer && topLockMode == LOCK_MODE_UNLOCKED && topOffset < 1;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (topLockMode == LOCK_MODE_UNLOCKED && topOffset == 0) {
                mTopDragger.captureChildView(topDrawer, pointerId);
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return child == topDrawer ? child.getHeight() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(-child.getHeight(), Math.min(top, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            int height = changedView.getHeight();
            topOffset = height > 0 ? (float) (top + height) / height : 0;
            changedView.setVisibility(topOffset > 0 ? VISIBLE : INVISIBLE);
            invalidate();
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                listener.onDrawerSlide(changedView, topOffset);
            }
        }

        /**
         * A fling or a release past half way decides whether the drawer opens or closes.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open = yvel > 0 || (yvel == 0 && topOffset > 0.5f);
            mTopDragger.settleCapturedViewAt(releasedChild.getLeft(), open ? 0 : -releasedChild.getHeight());
            ViewCompat.postOnAnimation(TopDrawerLayout.this, settleTop);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            for (DrawerListener listener : new ArrayList<>(listeners)) {
                listener.onDrawerStateChanged(state);
            }
            if (state == ViewDragHelper.STATE_IDLE) {
                if (topOffset == 1 && !topOpen) {
                    topOpen = true;
                    for (DrawerListener listener : new ArrayList<>(listeners)) {
                        listener.onDrawerOpened(topDrawer);
                    }
                } else if (topOffset == 0 && topOpen) {
                    topOpen = false;
                    for (DrawerListener listener : new ArrayList<>(listeners)) {
                        listener.onDrawerClosed(topDrawer);
                    }
                }
            }
        }
    }
}
