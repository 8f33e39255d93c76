/*
 * A radio button that reads a font index and textStyle from XML and applies that font with that
 * style. When saved state is restored, it keeps the text it already had.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;

public class FontRadioButton extends RadioButton {

    /**
     * A file name without the folder, as made by FontTextView.fontFileName; null when no font was
     * set.
     */
    protected String fontName = null;
    /**
     * Platform textStyle flags, where 0 means normal.
     */
    protected int textStyle = 0;


    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(attrs);
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontAttributes(attrs);
    }

    /**
     * Delegates with null attributes, so no font index is read.
     */
    public FontRadioButton(Context context) {
        this(context, null);
    }


    public void applyFontAttributes(AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.FontView, android.R.attr.radioButtonStyle, 0);

        if (a != null) {
            // The font is an index, mapped to its file name under "fonts/" as in the other Font views.
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            if (fontByIndex != -1) {
                fontName = FontTextView.fontFileName(fontByIndex);
            }
            a.recycle();
        }

        final int[] textStyleAttr = {android.R.attr.textStyle};
        // Read in a separate array because textStyle is a platform attribute; if it is missing,
        // the value is 0.
        final TypedArray textStyleArray = getContext().obtainStyledAttributes(attrs, textStyleAttr);
        if (textStyleArray != null) {
            textStyle = textStyleArray.getInt(0,0);
            textStyleArray.recycle();
        }
        // Runs after both arrays are read and recycled, whether or not a font index was found.
        applyFont();
    }

    protected void applyFont() {
        applyTypeface(fontName, textStyle);
    }


    /**
     * The asset path is built by adding the fonts/ prefix to the given name; subclasses may
     * override how the typeface is set.
     */
    protected void applyTypeface(String fontName, int textStyle) {
        this.setTypeface(TypeFaceUtil.getTypeface(getContext(), "fonts/" + fontName), textStyle);
    }

    @Override
    public void onRestoreInstanceState(Parcelable id) {
        // keep the current text across state restoration
        CharSequence lastText = this.getText();
        // The superclass may restore saved text here; setting lastText afterwards makes the text
        // held before restoration win.
        super.onRestoreInstanceState(id);
        this.setText(lastText);
    }
}
