/*
 * A button that applies the font named by the FontView font attribute. The font index is mapped to
 * a file the same way as in the other Font views.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class FontButton extends Button {

    /**
     * This constructor skips applyFontAttributes, so a button created in code keeps the default
     * typeface.
     */
    public FontButton(Context context) {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs, defStyle);
    }

    public void applyFontAttributes(AttributeSet attrs, int defStyleAttr) {
        // Passing defStyleAttr lets the font come from the theme's button style as well as from
        // the XML tag.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontView, defStyleAttr, 0);
        if (a != null) {
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            if (fontByIndex != -1) {
                // If the asset fails to load, the cache returns null, and that null is passed to
                // setTypeface.
                setTypeface(TypeFaceUtil.getTypeface(getContext(), "fonts/" + FontTextView.fontFileName(fontByIndex)));
            }
            a.recycle();
        }
    }
}
