/*
 * Autocomplete field for validated forms. It filters suggestions at any text length, including
 * zero, and uses its hint as the field title. It can show a custom error drawable state, which
 * setError toggles, and isValid asks the TextValidator set through setOnCheck.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import ru.pelraro.amigo.R;
import unnamed.TextValidator;
import unnamed.ValidatableField;
import unnamed.ValidatedInputLayout;

public class RegCheckAutoCompleteTextView extends AutoCompleteTextView implements ValidatableField, ValidatedInputLayout {

    private TextValidator checkListener;
    private static final int[] errorState = {R.attr.state_error};
    private boolean hasError = false;

    public RegCheckAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RegCheckAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public RegCheckAutoCompleteTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public String getTitleText() {
        // A hint must be set, since a null hint would throw here.
        return getHint().toString();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for state_error.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (hasError) {
            mergeDrawableStates(drawableState, errorState);
        }
        return drawableState;
    }

    @Override
    public void setError(boolean hasError) {
        // The drawable state is refreshed only when the flag actually changes.
        if (hasError != this.hasError) {
            this.hasError = hasError;
            refreshDrawableState();
        }
    }

    @Override
    public void setOnCheck(TextValidator listener) {
        this.checkListener = listener;
    }

    @Override
    public boolean isValid() {
        // With no validator set, the field is reported invalid.
        return checkListener != null ? checkListener.validate(this) : false;

    }
}
