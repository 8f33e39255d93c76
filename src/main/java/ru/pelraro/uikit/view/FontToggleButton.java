/*
 * A toggle button that applies the font named by the FontView font attribute. It resolves the font
 * through the theme's toggle button style, the same way FontButton does.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class FontToggleButton extends ToggleButton {
    /**
     * Skips applyFontAttributes, so a toggle created in code keeps the default typeface.
     */
    public FontToggleButton(Context context) {
        super(context);
    }

    public FontToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyleToggle);
    }

    public FontToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs, defStyle);
    }


    public void applyFontAttributes(AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr lets a font set in the theme's toggle button style apply when the tag
        // itself has none.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontView, defStyleAttr, 0);
        if (a != null) {
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            // -1 means no font; any other index is mapped to a file name and loaded from fonts/.
            if (fontByIndex != -1) {
                setTypeface(TypeFaceUtil.getTypeface(getContext(), "fonts/" + FontTextView.fontFileName(fontByIndex)));
            }
            a.recycle();
        }
    }
}
