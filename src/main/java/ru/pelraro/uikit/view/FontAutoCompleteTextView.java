/*
 * An auto-complete text field that applies a font chosen by the FontView font attribute in XML.
 * The font is loaded from the fonts folder through the shared typeface cache.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class FontAutoCompleteTextView extends AutoCompleteTextView {


    public FontAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public FontAutoCompleteTextView(Context context, AttributeSet attrs) {
        // Passes the platform auto-complete style so the field keeps its default look.
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public FontAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs);
    }


    public void applyFontAttributes(AttributeSet attrs) {
        // No default style attribute is passed, so a font set only in the theme's default widget
        // style is not read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontView);
        if (a != null) {
            // -1 means the attribute is absent. Any other value, even one out of range, is turned
            // into a file name by FontTextView.fontFileName.
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            if (fontByIndex != -1) {
                setTypeface(TypeFaceUtil.getTypeface(getContext(), "fonts/" + FontTextView.fontFileName(fontByIndex)));
            }
            a.recycle();
        }
    }


}
