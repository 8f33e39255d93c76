/*
 * An image view that keeps a checked flag and flips it on each click. The flag is exposed to
 * drawables as state_checked. An optional checkDrawable overlay is drawn above the view's content,
 * sized to the padded area and given the same drawable state. Changes are reported to a single
 * OnCheckedListener.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import ru.pelraro.util.log.Log;

import ru.pelraro.amigo.R;

public class CheckableImageView extends ImageView implements Checkable {
    private static final Log LOG = Log.getLog(CheckableImageView.class);

    private static final int[] CHECKED_STATE = {
            android.R.attr.state_checked
    };

    /**
     * Starts checked, so a new view reports state_checked until it is toggled.
     */
    private boolean checked = true;

    /**
     * Blocks re-entry: if the listener calls setChecked again, the flag changes but the listener
     * is not called for that nested change.
     */
    private boolean notifying;

    private OnCheckedListener onCheckedListener;

    private Drawable drawable;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // No default style attribute or resource is given, so the overlay comes from the tag's
        // attributes, its style or the theme.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckableImageView, 0, 0);

        try {
            drawable = a.getDrawable(R.styleable.CheckableImageView_checkDrawable);

            if (drawable != null) {
                // Drawing is switched on for the overlay, and the callback lets the drawable ask
                // this view to redraw.
                setWillNotDraw(false);
                drawable.setCallback(this);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        LOG.d("setChecked " + checked + " " + this);
        // Setting the value it already has does nothing, so neither drawables nor the listener are
        // told.
        if (this.checked != checked) {
            LOG.d("setChecked inside " + checked + " " + this);
            this.checked = checked;

            refreshDrawableState();

            if (!notifying) {
                notifying = true;
                if (onCheckedListener != null) {
                    onCheckedListener.onCheckedChanged(this.checked, this);
                }
                notifying = false;
            }
        }
    }

    @Override
    public boolean performClick() {
        // The toggle runs before the superclass call, so an OnClickListener already sees the new
        // checked value.
        toggle();
        return super.performClick();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (drawable != null) {
            // The overlay fills the view minus its padding and is resized on every draw, so it
            // follows size changes.
            drawable.setBounds(getPaddingLeft(),  getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state that may be merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }

        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        LOG.d("drawableStateChanged " + this);
        super.drawableStateChanged();

        if (drawable != null) {
            // Passes the new state, including state_checked, to the overlay so a state-list
            // drawable can switch images.
            drawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returns true for any drawable, so invalidation requests from the overlay are accepted.
        super.verifyDrawable(who);
        return true;
    }

    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.onCheckedListener = onCheckedListener;
    }

    public OnCheckedListener getOnCheckedListener() {
        return onCheckedListener;
    }

    /**
     * Receives the new checked value and the view whose value changed.
     */
    public interface OnCheckedListener {
        void onCheckedChanged(boolean newValue, View v);
    }
}
