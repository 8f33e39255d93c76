/*
 * Vertical block that collects error messages and then shows them as rows in an inner container.
 * addError only stores a message. showErrors inflates one row per stored message, appends it and
 * makes the container visible. clearErrors drops the messages, removes the rows and hides the
 * container. init must run first because it creates the list and finds the container.
 */
package ru.pelraro.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.amigo.R;
import unnamed.ErrorView;

public class RegErrorsView extends LinearLayout implements ErrorView {

    private ArrayList<String> errorMessages;
    private LinearLayout container;

    public RegErrorsView(Context context) {
        this(context, null);
    }

    public RegErrorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RegErrorsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void addError(String s) {
        errorMessages.add(s);
    }

    @Override
    public void clearErrors() {
        // Does nothing when no messages are stored, leaving the container as it is.
        if (!errorMessages.isEmpty()) {
            errorMessages.clear();
            container.removeAllViews();
            container.setVisibility(GONE);
        }
    }

    @Override
    public void showErrors() {
        View divider = null;
        // Rows are appended to those already shown, and only clearErrors removes them; with no
        // messages nothing is added, but the container is still made visible.
        for (int i = 0; i < errorMessages.size(); i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so layout params are set explicitly.
            RelativeLayout errorLayout = (RelativeLayout) layoutInflater.inflate(R.layout.reg_err_item, null);
            errorLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            TextView mText = (TextView)errorLayout.findViewById(R.id.err_item);
            divider = errorLayout.findViewById(R.id.err_divider);
            mText.setText(errorMessages.get(i));
            container.addView(errorLayout);
        }
        // the last item has no divider
        if (divider != null) {
            divider.setVisibility(GONE);
        }
        container.setVisibility(VISIBLE);
    }

    public void init() {
        this.setOrientation(VERTICAL);

        errorMessages = new ArrayList<String>();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view makes the returned root this view itself, so the container is
        // looked up inside the inflated layout.
        View rootView = inflater.inflate(R.layout.reg_error_container, this);
        container = (LinearLayout) rootView.findViewById(R.id.linear_container);
    }

}
