/*
 * Adapts a platform AlertDialog to AppDialog on API 21 and above. The constructor copies the
 * settings of an AlertController.AlertParams into an AlertDialog.Builder, creates the dialog and
 * then installs a show listener; the AppDialog methods afterwards act on that created dialog
 * directly. When params.L is set the title is not copied, and on show the window gets a themed
 * width, a new gravity, and animation and background from the BottomAlertDialog attributes.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import ru.pelraro.uikit.dialog.AlertController;

import ru.pelraro.amigo.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NativeAlertDialog implements AppDialog {

    private AlertDialog dialog;

    NativeAlertDialog(final AlertController.AlertParams params, int theme) {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.mContext, theme);

        // With params.L set only the plain title is skipped; the custom title view is still passed
        // on the next line.
        if (!params.L) {
            builder.setTitle(params.mTitle);
        }
        builder.setCustomTitle(params.mCustomTitleView);
        builder.setMessage(params.mMessage);
        builder.setIcon(params.mIcon);
        builder.setIcon(params.mIconId);
        builder.setPositiveButton(params.mPositiveButtonText, params.mPositiveButtonListener);
        builder.setNegativeButton(params.mNegativeButtonText, params.mNegativeButtonListener);
        builder.setNeutralButton(params.mNeutralButtonText, params.mNeutralButtonListener);
        builder.setCancelable(params.mCancelable);
        builder.setOnCancelListener(params.mOnCancelListener);
        builder.setOnDismissListener(params.mOnDismissListener);
        builder.setOnKeyListener(params.mOnKeyListener);
        builder.setAdapter(params.mAdapter, params.mOnClickListener);
        builder.setCursor(params.mCursor, params.mOnClickListener, params.mLabelColumn);
        // Choice items are applied only under their flags, and plain items otherwise, since
        // all three calls read the same params.mItems.
        if (params.mIsMultiChoice) {
            builder.setMultiChoiceItems(params.mItems, params.mCheckedItems, params.mOnCheckboxClickListener);
        }
        if (params.mIsSingleChoice) {
            builder.setSingleChoiceItems(params.mItems, params.mCheckedItem, params.mOnClickListener);
        }
        if (!params.mIsMultiChoice && !params.mIsSingleChoice) {
            builder.setItems(params.mItems, params.mOnClickListener);
        }
        builder.setView(params.mView);
        builder.setOnItemSelectedListener(params.mOnItemSelectedListener);
        builder.setInverseBackgroundForced(params.mForceInverseBackground);

        // applyOnShowListener must run after this assignment, since it calls setOnShowListener on
        // dialog.
        dialog = builder.create();

        applyOnShowListener(params);
    }

    private void applyOnShowListener(final AlertController.AlertParams params) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // params is captured by reference, so params.L is read each time the dialog is
                // shown, not fixed at construction.
                if (params.L) {
                    int maxWidth = getMaxWidth();
                    // The outer field is named explicitly because the onShow parameter, also
                    // called dialog, shadows it; the width comes from getMaxWidth and may be its
                    // fallback of -1.
                    NativeAlertDialog.this.dialog.getWindow().setLayout(maxWidth, -2);
                    NativeAlertDialog.this.dialog.getWindow().setGravity(80);
                    applyBottomStyle();
                }
            }
        });
    }

    private int getMaxWidth() {
        int maxWidth = -1;
        final int[] android_maxWidth = new int[]{
                android.R.attr.maxWidth,
        };
        Resources.Theme appTheme = getContext().getTheme();
        // The attributes are read from the R.style.AlertDialogStyle resource through the dialog
        // context's theme; index 0 below is the single android.R.attr.maxWidth entry requested.
        TypedArray a = appTheme.obtainStyledAttributes(R.style.AlertDialogStyle, android_maxWidth);

        try {
            // A missing attribute gives -1; recycle in finally releases the TypedArray even if
            // reading the dimension throws.
            maxWidth = a.getDimensionPixelSize(0, -1);
        } finally {
            a.recycle();
        }
        return maxWidth;
    }

    private void applyBottomStyle() {
        TypedArray appTheme = getContext().obtainStyledAttributes(R.styleable.BottomAlertDialog);

        int animStyle = appTheme.getResourceId(R.styleable.BottomAlertDialog_bottomAnimation, 0);
        // Zero means the theme sets no bottomAnimation, so the window keeps its current
        // animations.
        if (animStyle != 0) {
            dialog.getWindow().setWindowAnimations(animStyle);
        }

        // Unlike the animation, the background is always replaced; without bottomBackground the
        // color falls back to 0.
        int backgroundColor = appTheme.getColor(R.styleable.BottomAlertDialog_bottomBackground, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));

        appTheme.recycle();
    }

    public AlertDialog getDialog() {
        return dialog;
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
    public void setTitle(int titleId) {
        getDialog().setTitle(titleId);
    }

    @Override
    public void setCancelable(boolean flag) {
        getDialog().setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        getDialog().setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setTitle(CharSequence title) {
        getDialog().setTitle(title);
    }

    /**
     * AppDialog's message, icon and button methods map onto AlertDialog.setMessage, setIcon and
     * setButton.
     */
    @Override
    public void setMessage2(CharSequence text) {
        getDialog().setMessage(text);
    }

    @Override
    public void setButton2(int whichButton, CharSequence text, OnClickListener listener) {
        getDialog().setButton(whichButton, text, listener);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text, OnClickListener listener) {
        // Uses the deprecated two-argument AlertDialog.setButton, in line with setButton3 itself
        // being deprecated.
        getDialog().setButton(text, listener);
    }

    @Override
    public void setIcon2(int iconId) {
        getDialog().setIcon(iconId);
    }

    @Override
    public void cancel() {
        getDialog().cancel();
    }
}
