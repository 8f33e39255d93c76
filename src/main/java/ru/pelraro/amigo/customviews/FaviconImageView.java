package ru.pelraro.amigo.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The favicon of a list row; the caches display into it as into any ImageView.
 */
public class FaviconImageView extends ImageView {

    public FaviconImageView(Context context) {
        super(context);
    }

    public FaviconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaviconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
