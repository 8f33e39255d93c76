/*
 * A text view that reads a font index, an optional hint font index and textStyle from XML, and
 * loads the fonts through the typeface cache. When a hint font is set, it switches between the
 * hint font and the main font on each text change. It can also set its height to fit all its lines
 * when its size changes. fontFileName here does the index-to-file mapping for the other Font
 * views.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.pelraro.uikit.utils.TypeFaceUtil;

import ru.pelraro.amigo.R;
import unnamed.RobotoFont;

public class FontTextView extends TextView {

    protected String fontName = null;
    /**
     * The font used when a text change reports a length of 0; null turns the switching off.
     */
    protected String hintFontName = null;
    protected int textStyle = 0;

    /**
     * Off by default; when on, onSizeChanged sets the height from the line count.
     */
    private boolean multilineHeightComputing = false;

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed to the attribute lookup, so fonts set in the theme's style also
        // apply.
        applyFontAttributes(attrs, defStyle);
    }

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public void setUseMultilineHeightComputing(boolean value) {
        multilineHeightComputing = value;
    }

    public void applyFontAttributes(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.FontView, defStyleAttr, 0);

        if (a != null) {
            int fontByIndex = a.getInt(R.styleable.FontView_font, -1);
            if (fontByIndex != -1) {
                this.fontName = fontFileName(fontByIndex);
            }

            // Read before the array is recycled below.
            int hintFont = a.getInt(R.styleable.FontView_hintFont, -1);
            if (hintFont != -1) {
                this.hintFontName = fontFileName(hintFont);
            }

            a.recycle();
        }

        final int[] textStyleAttr = {android.R.attr.textStyle};
        final TypedArray textStyleArray = getContext().obtainStyledAttributes(attrs, textStyleAttr);
        if (textStyleArray != null) {
            textStyle = textStyleArray.getInt(0,0);
            textStyleArray.recycle();
        }
        applyFont();
    }

    protected void applyFont() {
        applyTypeface(fontName, textStyle);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Each change passes its lengthAfter to choose between the hint font and the main font.
        setHintTypeFace(lengthAfter);
    }

    private void setHintTypeFace(int lengthAfter) {
        if (hintFontName != null) {
            // Example: with hintFontName set, a change with lengthAfter 0 applies the hint font,
            // and lengthAfter 3 brings back fontName.
            if (lengthAfter == 0) {
                applyTypeface(hintFontName, textStyle);
            } else {
                applyTypeface(fontName, textStyle);
            }
        }
    }

    protected void applyTypeface(String fontName, int textStyle) {
        this.setTypeface(TypeFaceUtil.getTypeface(getContext(), "fonts/" + fontName), textStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (multilineHeightComputing) {
            // Example: 3 lines with a line height of 20 px give a height of 60 px.
            setHeight(getLineCount() * getLineHeight());
        }
    }

    /**
     * Maps an index into RobotoFont.values() to "<name>.ttf". An index outside the range, such as
     * 99 or -2, uses the entry at position 1.
     */
    public static String fontFileName(int index) {
        StringBuffer sb = new StringBuffer();
        if (index >= 0 && index < RobotoFont.values().length) {
            sb.append(RobotoFont.values()[index].getFontName());
        } else {
            sb.append(RobotoFont.values()[1].getFontName());
        }
        sb.append('.');
        sb.append("ttf");
        return sb.toString();
    }

}
