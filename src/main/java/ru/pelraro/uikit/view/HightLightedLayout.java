/*
 * A linear layout that adds the hightlighted state to its drawable state when its flag is true, so
 * state-list backgrounds can react to it.
 */
package ru.pelraro.uikit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import ru.pelraro.amigo.R;

public class HightLightedLayout extends LinearLayout {
    private boolean highlighted = false;

    public HightLightedLayout(Context context) {
        // A layout created in code has null attributes.
        this(context, null);
    }

    public HightLightedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the state merged while highlighted is true.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (highlighted) {
            mergeDrawableStates(drawableState, new int[]{R.attr.hightlighted});
        }

        return drawableState;
    }
}
