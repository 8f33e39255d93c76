/*
 * Table row that inflates a label layout into itself from styled attributes and exposes the label
 * as the field title. The layout defaults to reg_view and can be replaced through regLayout. It
 * must contain an ErrorTextView with id title, because setTitleText, getTitleText and setError all
 * use it, and setError forwards the flag to that label.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import ru.pelraro.uikit.view.ErrorTextView;

import ru.pelraro.amigo.R;
import unnamed.ValidatedInputLayout;

public class RegView extends TableRow implements ValidatedInputLayout {

    public RegView(Context context) {
        this(context, null);
    }

    public RegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = null;
        try {
            // Attributes not set in XML fall back to the theme's regViewStyle.
            a = getContext().obtainStyledAttributes(attrs, R.styleable.RegView, R.attr.regViewStyle, 0);
            final String labelText = a.getString(R.styleable.RegView_labelText);
            final int layoutId = a.getResourceId(R.styleable.RegView_regLayout, R.layout.reg_view);
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(layoutId, this, true);
            titleView = (ErrorTextView) v.findViewById(R.id.title);
            // Without labelText, the title keeps the text from the inflated layout.
            if (labelText != null) {
                titleView.setText(labelText);
            }
            setBackgroundDrawable(a.getDrawable(R.styleable.RegView_android_background));
            setMinimumHeight((int) a.getDimension(R.styleable.RegView_android_minHeight, 0));
            // Gravity defaults to left and vertically centred.
            setGravity(a.getInt(R.styleable.RegView_android_gravity, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        } finally {
            // Recycling in finally returns the TypedArray even if inflation throws.
            if (a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public String getTitleText() {
        return titleView.getText().toString();
    }

    public void setTitleText(String s) {
        titleView.setText(s);
    }

    @Override
    public void setError(boolean hasError) {
        titleView.setError(hasError);
    }

    private ErrorTextView titleView;

}
