/*
 * List view that shows only as many service rows as fit its height, capped by a configured
 * maximum. Every adapter passed in is wrapped in a LimitedListAdapter that gets the current
 * visible count and the cap. Each measure pass recomputes the count from the view height and the
 * row height and pushes it into the wrapper. An adapter must be set before the first measure,
 * because onMeasure casts and uses it.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListAdapter;
import android.widget.ListView;

import ru.pelraro.amigo.R;
import unnamed.LimitedListAdapter;

public class EmailServicesView extends ListView {

    private int visibleCount;
    private int serviceHeight;

    private int maxServicesCount;

    public EmailServicesView(Context context) {
        this(context, null);
    }

    public EmailServicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailServicesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = null;
        try {
            final Resources.Theme theme = context.getTheme();
            a = theme.obtainStyledAttributes(attrs, R.styleable.EmailServicesView, defStyle, 0);
            serviceHeight = a.getDimensionPixelSize(R.styleable.EmailServicesView_serviceHeight, defaultServiceHeight());
            maxServicesCount = a.getInt(R.styleable.EmailServicesView_maxServicesCount, 6);
        } finally {
            if (a != null)
                a.recycle();
        }
    }

    private int defaultServiceHeight() {
        // Scales the 64 dp default by horizontal dpi over 160; at 320 dpi that gives 2.0 and a
        // height of 128 px.
        final float density = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(DEFAULT_SERVICE_HEIGHT_DP * density);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new LimitedListAdapter(adapter, visibleCount, maxServicesCount));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the height from the last layout minus padding: 400 px with 8 px padding on each
        // side and 64 px rows gives 384 / 64 = 6. The row height must be nonzero because it is the
        // divisor.
        visibleCount = (getHeight() - getPaddingTop() - getPaddingBottom()) / serviceHeight;
        getAdapterWrapper().setVisibleCount(visibleCount);
        getAdapterWrapper().notifyDataSetChanged();
    }

    @Override
    public int getSolidColor() {
        // A solid colour lets the list draw its fading edges in that colour.
        return this.getResources().getColor(R.color.transcendent_white);
    }

    private LimitedListAdapter getAdapterWrapper() {
        return (LimitedListAdapter) getAdapter();
    }

    // constants

    private static final int DEFAULT_SERVICE_HEIGHT_DP = 64;

}
