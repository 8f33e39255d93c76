/*
 * Builds an app dialog around one of two inflated progress layouts and exposes it through the
 * AppDialog interface. The style number given at construction picks the layout. The horizontal
 * style shows a bar with a count and a percentage, and any other style shows a bar with a message
 * line. Most interface calls go straight to the built dialog. The labels are refreshed by
 * updateProgressText after setup and whenever the maximum changes.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import ru.pelraro.amigo.R;

public class ProgressDialogHelper implements AppDialog {
    private AppDialog dialog;
    private NumberFormat percentFormat;
    private int style;
    private String progressFormat;
    private ProgressBar progressBar;
    private TextView progressNumberView;
    private TextView progressPercentView;
    private TextView messageView;

    public ProgressDialogHelper(Context context) {
        this(context, 0);
    }

    /**
     * The theme argument is used only as a progress style, compared with
     * ProgressDialog.STYLE_HORIZONTAL. The one-argument constructor passes 0, which gives the
     * non-horizontal layout.
     */
    public ProgressDialogHelper(Context context, int theme) {
        this.style = theme;
        setupDialog(context);
    }

    private void setupDialog(Context context) {
        final AppDialog.DialogBuilder dialogBuilder = new AppDialog.DialogBuilder(context);
        final LayoutInflater inflater = LayoutInflater.from(dialogBuilder.getContext());
        final View layout;
        // Only the views of the chosen layout are looked up. The horizontal branch leaves
        // messageView null and the other branch leaves both number views null, so later code
        // checks style before touching them.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            layout = inflater.inflate(R.layout.progress_dialog_horizontal_holo, null);
            progressBar = (ProgressBar) layout.findViewById(R.id.progress);
            progressNumberView = (TextView) layout.findViewById(R.id.progress_number);
            progressPercentView = (TextView) layout.findViewById(R.id.progress_percent);
        } else {
            layout = inflater.inflate(R.layout.progress_dialog_holo, null);
            progressBar = (ProgressBar) layout.findViewById(android.R.id.progress);
            messageView = (TextView) layout.findViewById(R.id.message);
        }
        dialogBuilder.setView(layout);
        dialog = dialogBuilder.create();

        // The formats must exist before the first text update, because updateProgressText blanks
        // the labels while either format is null.
        initFormats();
        updateProgressText();
    }

    private void initFormats() {
        // The 1 and 2 are minimum field widths, not argument positions. Progress 3 and max 10 give
        // "3/10", and progress 3 and max 5 give "3/ 5".
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * Overridable hook for the count text. It receives the format string and the bar's current
     * values.
     */
    protected String formatProgress(String formatString, int progress, int max) {
        return String.format(formatString, progress, max);
    }

    private void updateProgressText() {
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            final int progress = progressBar.getProgress();
            final int max = progressBar.getMax();
            // An indeterminate bar shows empty count and percent labels.
            if (progressFormat != null && !progressBar.isIndeterminate()) {
                progressNumberView.setText(formatProgress(progressFormat, progress, max));
            } else {
                progressNumberView.setText("");
            }
            if (percentFormat != null && !progressBar.isIndeterminate()) {
                // Fraction of the maximum, shown as a whole percent in bold; for example, 50 of
                // 200 gives 0.25, formatted as "25%".
                final double percent = (double) progress / (double) max;
                final SpannableString tmp = new SpannableString(percentFormat.format(percent));
                tmp.setSpan(new StyleSpan(Typeface.BOLD), 0, tmp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressPercentView.setText(tmp);
            } else {
                progressPercentView.setText("");
            }
        }
    }

    public void setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        updateProgressText();
    }

    public AppDialog getDialog() {
        return dialog;
    }

    @Override
    public void setMessage2(CharSequence message2) {
        // The horizontal layout has no message view, so the text is handed to the dialog itself.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            getDialog().setMessage2(message2);
        } else {
            messageView.setText(message2);
        }
    }

    @Override
    public Context getContext() {
        return getDialog().getContext();
    }

    @Override
    public boolean isShowing() {
        return getDialog().isShowing();
    }

    @Override
    public void show() {
        getDialog().show();
    }

    @Override
    public void dismiss() {
        getDialog().dismiss();
    }

    @Override
    public void setTitle(int title) {
        getDialog().setTitle(title);
    }

    @Override
    public void setCancelable(boolean flag2) {
        getDialog().setCancelable(flag2);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        getDialog().setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setTitle(CharSequence title2) {
        getDialog().setTitle(title2);
    }

    @Override
    public void setButton2(int which, CharSequence text2, DialogInterface.OnClickListener listener) {
        getDialog().setButton2(which, text2, listener);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text2,
            final DialogInterface.OnClickListener listener) {
        getDialog().setButton3(text2, listener);
    }

    @Override
    public void setIcon2(int icon2) {
        getDialog().setIcon2(icon2);
    }

    @Override
    public void cancel() {
        getDialog().cancel();
    }
}
