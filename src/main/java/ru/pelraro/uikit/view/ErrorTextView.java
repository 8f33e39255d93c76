/*
 * A FontTextView that adds the custom state_error drawable state while its error flag is set.
 * State-list backgrounds and text colours can then show an error look.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.pelraro.amigo.R;

public class ErrorTextView extends FontTextView {

    private static final int[] ERROR_STATE = new int[]{R.attr.state_error};

    private boolean error = false;

    public ErrorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ErrorTextView(Context context) {
        this(context, null);
    }

    public ErrorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the error state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (error) {
            mergeDrawableStates(drawableState, ERROR_STATE);
        }

        return drawableState;
    }

    public void setError(boolean error) {
        this.error = error;
        // Rebuilding the drawable state is what makes the new flag visible; without it drawables
        // keep the old state.
        refreshDrawableState();
    }
}
