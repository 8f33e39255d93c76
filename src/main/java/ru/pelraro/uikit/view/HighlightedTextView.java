/*
 * A text view with a highlighted flag that adds the hightlighted drawable state. It also switches
 * between two typefaces and styles read from XML. Every refresh of the drawable state sets the
 * typeface to match the flag. Because setText also triggers a refresh, changing either the text or
 * the flag keeps the font in step.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class HighlightedTextView extends TextView {
    /**
     * Starts false, so the default typeface and style are used first.
     */
    private boolean highlighted = false;

    /**
     * Null when its attribute is absent; setTypeface then receives null along with the style.
     */
    private Typeface highlightedTypeface;
    private Typeface defaultTypeface;

    private int highlightedStyle = 0;
    private int defaultStyle = 0;

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public HighlightedTextView(Context context) {
        this(context, null);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HighlightedTextView);
        TypedArray taFontView = context.obtainStyledAttributes(attrs, R.styleable.FontView);
        if (taFontView != null) {
            highlightedTypeface = loadTypeface(ta.getInt(R.styleable.HighlightedTextView_font, -1));
            defaultTypeface = loadTypeface(ta.getInt(R.styleable.HighlightedTextView_defaultFont, -1));
            taFontView.recycle();
        }

        if (ta != null) {
            // A missing style attribute defaults to Typeface.NORMAL.
            highlightedStyle = ta.getInt(R.styleable.HighlightedTextView_highlightedTypeFaceStyle, Typeface.NORMAL);
            defaultStyle = ta.getInt(R.styleable.HighlightedTextView_defaultTypeFaceStyle, Typeface.NORMAL);
            ta.recycle();
        }
    }

    public void setHighlighted(boolean highlighted) {
        // Only a real change triggers the refresh, which updates the state and sets the typeface
        // again.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (highlighted) {
            // Builds a new one-element state array on each call.
            mergeDrawableStates(drawableState, new int[]{R.attr.hightlighted});
        }

        return drawableState;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Refreshing after each text change also sets the matching typeface again.
        refreshDrawableState();
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

        // Runs after every refresh, including refreshes started by the superclass, so the typeface
        // follows the flag.
        setTypeface(highlighted);
    }

    /**
     * An overload taking a boolean; it forwards to TextView.setTypeface(Typeface, int) with the
     * matching pair.
     */
    protected void setTypeface(boolean highLighted) {
        if (highLighted) {
            setTypeface(highlightedTypeface, highlightedStyle);
        } else {
            setTypeface(defaultTypeface, defaultStyle);
        }
    }

    private Typeface loadTypeface(int attr) {
        // -1 gives null without using the cache; any other value is mapped through
        // FontTextView.fontFileName.
        return (attr != -1) ? TypeFaceUtil.getTypeface(getContext(), "fonts/" + FontTextView.fontFileName(attr)) : null;
    }
}
