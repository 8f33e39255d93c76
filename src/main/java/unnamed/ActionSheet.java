/*
 * Builds a bottom sheet with a title, up to two buttons and a tappable backdrop, and places it as
 * the only child of a given container. Nothing is visible after construction. Each setter reveals
 * its element and returns the sheet, so calls can be chained before show(). Every button or
 * backdrop tap hides the sheet first and only then runs the caller's listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.pelraro.amigo.R;

public class ActionSheet {

    private Context context;
    private LinearLayout root;
    private LinearLayout backdrop;

    private Button primaryButton;
    private Button secondaryButton;
    private TextView titleView;

    /**
     * Removes every view already in the container, so building a second sheet on the same
     * container replaces the first.
     */
    public ActionSheet(Context context, ViewGroup container) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (LinearLayout) inflater.inflate(R.layout.ios_sheet, null);

        backdrop = (LinearLayout) root.findViewById(R.id.iosBackdrop);
        titleView = (TextView) root.findViewById(R.id.iosTitle);
        secondaryButton = (Button) root.findViewById(R.id.iosButtonSecondary);
        primaryButton = (Button) root.findViewById(R.id.iosButtonPrimary);

        // The buttons and the backdrop stay hidden until their setters are called, so a sheet with
        // no buttons set shows only its title.
        root.setVisibility(View.GONE);
        backdrop.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);

        container.removeAllViews();
        container.addView(root);
    }

    public ActionSheet setPrimaryButton(String text, final View.OnClickListener listener) {
        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(text);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding before the callback means a listener that opens another sheet on the same
                // container is not hidden again afterwards.
                hide();

                if(listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public ActionSheet setSecondaryButton(String text, final View.OnClickListener listener) {
        secondaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setText(text);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();

                if(listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public ActionSheet setBackdropListener(final View.OnClickListener listener) {
        // Without this call the backdrop stays GONE, so taps outside the buttons do not close the
        // sheet.
        backdrop.setVisibility(View.VISIBLE);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();

                if(listener != null) {
                    listener.onClick(v);
                }
            }
        });

        return this;
    }

    public ActionSheet setTitle(String title) {
        titleView.setText(title);

        return this;
    }

    public ActionSheet show() {
        root.setVisibility(View.VISIBLE);

        return this;
    }

    public ActionSheet hide() {
        root.setVisibility(View.GONE);

        return this;
    }

    public ActionSheet dismiss() {
        // Has the same effect as hide(); neither removes the sheet from its container.
        root.setVisibility(View.GONE);

        return this;
    }

    public Boolean isShown() {
        // View.isShown is true only while the sheet and all its ancestors are visible and attached
        // to a window, so a hidden container also yields false.
        return root.isShown();
    }
}
