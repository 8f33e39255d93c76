package ru.pelraro.tapped.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * ListView that reports rows coming into view and going out of it. Positions are list positions,
 * header rows included. The listener decides through onScreen which rows count as in view; the
 * rows it accepted are cached until they leave, sendAllViewOut is called or the cache is cleared.
 */
public class ViewInOutListView extends ListView {

    public interface OnViewInOutListener {
        /**
         * multiple is true for the rows already in view when a listener is set, false for a row
         * that scrolling or a layout brought into view.
         */
        void onViewIn(int index, boolean multiple);

        /**
         * multiple is true for the rows sent by sendAllViewOut, false for a row scrolled out of
         * view. reachHit is true for the farthest row of a sendAllViewOut batch.
         */
        void onViewOut(int index, boolean multiple, boolean reachHit);

        boolean onScreen(int index, View view);
    }

    private OnViewInOutListener viewInOutListener = null;
    private final TreeSet<Integer> inViewIndexes = new TreeSet<Integer>();

    public ViewInOutListView(Context context) {
        super(context);
    }

    public ViewInOutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewInOutListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null listener stops the reports; the cache is kept.
     */
    public void setViewInOutListener(OnViewInOutListener listener) {
        viewInOutListener = listener;
        checkViewInOut(true);
    }

    /**
     * Forgets the rows in view without reporting them out, so they are reported in again.
     */
    public void clearViewInOutCache() {
        inViewIndexes.clear();
    }

    /**
     * Reports every cached row out, in list order, and empties the cache.
     */
    public void sendAllViewOut() {
        ArrayList<Integer> indexes = new ArrayList<Integer>(inViewIndexes);
        inViewIndexes.clear();
        if (viewInOutListener != null) {
            for (int i = 0; i < indexes.size(); i++) {
                viewInOutListener.onViewOut(indexes.get(i), true, i == indexes.size() - 1);
            }
        }
    }

    /**
     * The list calls this after every scroll and layout of its rows.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkViewInOut(false);
    }

    private void checkViewInOut(boolean multiple) {
        OnViewInOutListener listener = viewInOutListener;
        if (listener == null) {
            return;
        }
        TreeSet<Integer> onScreen = new TreeSet<Integer>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (listener.onScreen(first + i, getChildAt(i))) {
                onScreen.add(first + i);
            }
        }
        for (Integer index : new ArrayList<Integer>(inViewIndexes)) {
            if (!onScreen.contains(index)) {
                inViewIndexes.remove(index);
                listener.onViewOut(index, false, false);
            }
        }
        for (Integer index : onScreen) {
            if (inViewIndexes.add(index)) {
                listener.onViewIn(index, multiple);
            }
        }
    }
}
