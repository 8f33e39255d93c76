/*
 * Font-aware edit text for validated forms. Its hint serves as the field title, and setError adds
 * or removes a custom error drawable state. isValid asks the TextValidator set through setOnCheck
 * and returns false when none is set.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.uikit.view.FontEditText;

import ru.pelraro.amigo.R;
import unnamed.TextValidator;
import unnamed.ValidatableField;
import unnamed.ValidatedInputLayout;

public class RegCheckEditText extends FontEditText implements ValidatableField, ValidatedInputLayout {

    private TextValidator checkListener;

    public RegCheckEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RegCheckEditText(Context context) {
        this(context, null);
    }

    public RegCheckEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    @Override
    public String getTitleText() {
        // Throws if no hint is set.
        return getHint().toString();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_error fits when it is merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (hasError) {
            mergeDrawableStates(drawableState, errorState);
        }
        return drawableState;
    }

    @Override
    public void setError(boolean hasError) {
        // Skips the refresh when the flag is unchanged.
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
        return checkListener != null ? checkListener.validate(this) : false;

    }

    /**
     * State set that is merged in while hasError is true; the flag starts false.
     */
    private static final int[] errorState = { R.attr.state_error };
    private boolean hasError = false;

}
