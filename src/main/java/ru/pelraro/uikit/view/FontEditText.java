/*
 * A text field that applies a FontView font during construction and remembers its asset path.
 * applyFont can later set that font again.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class FontEditText extends EditText {

    /**
     * A path of the form fonts/<name>.ttf, or null when no font attribute was given.
     */
    private String fontPath;

    /**
     * Delegates with null attributes, so a field created in code ends up with a null fontPath.
     */
    public FontEditText(Context context) {
        this(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontPath = applyFontAttributes(getContext(),this, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontPath = applyFontAttributes(getContext(),this, attrs);
    }

    public void applyFont() {
        // Does nothing when no font was configured.
        if (!TextUtils.isEmpty(fontPath)) {
            setTypeface(TypeFaceUtil.getTypeface(getContext(), fontPath));
        }
    }

    /**
     * Static, so any TextView can use it. It always resolves attributes with the platform
     * editTextStyle as the default style, whatever style the constructor received. Returns the
     * applied path, or null.
     */
    public static String applyFontAttributes(Context context,TextView etText, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontView, android.R.attr.editTextStyle, 0);
        if (a != null) {
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            if (fontByIndex != -1) {
                String fontPath = "fonts/" + FontTextView.fontFileName(fontByIndex);
                etText.setTypeface(TypeFaceUtil.getTypeface(context, fontPath));
                // The array is recycled on both return paths.
                a.recycle();
                return fontPath;
            }
            a.recycle();
        }
        return null;
    }
}
