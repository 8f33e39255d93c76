/*
 * Defines a dialog contract with two implementations and a builder that picks between them by
 * platform level. DialogBuilder collects settings into an AlertController.AlertParams whose
 * context is wrapped in the resolved dialog theme, and create() reads those params once, so every
 * setter must be called before it. On API 21 and above the params are copied into a platform
 * AlertDialog through NativeAlertDialog. Below that a ThemedDialog is built, params.apply fills
 * its AlertController, and the cancel, dismiss and key listeners are set on the dialog itself.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;

import ru.pelraro.uikit.dialog.AlertController;

@SuppressWarnings("UnusedDeclaration")
public interface AppDialog extends DialogInterface {

    void setTitle(int titleId);

    void setTitle(CharSequence title);

    void setMessage2(CharSequence text);

    class DialogBuilder {

        private final AlertController.AlertParams params;
        private int theme;

        public DialogBuilder(Context context) {
            // Passing resolveThemeId(context, 0) stores an already resolved id in theme, so
            // create() hands both dialog types the context's alertDialogTheme.
            this(context, ThemedDialog.resolveThemeId(context, 0));
        }

        public DialogBuilder(Context context, int themeResId) {
            params = new AlertController.AlertParams(new ContextThemeWrapper(
                    context,
                    ThemedDialog.resolveThemeId(context, themeResId)
            ));
            // The unresolved id is kept here; ThemedDialog resolves it again in its own
            // constructor, while NativeAlertDialog passes it to AlertDialog.Builder as is.
            theme = themeResId;
        }

        public Context getContext() {
            return params.mContext;
        }
        
        public DialogBuilder setIcon(int iconId) {
            params.mIconId = iconId;
            return this;
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.mPositiveButtonText = text;
            params.mPositiveButtonListener = listener;
            return this;
        }

        @SuppressWarnings("UnusedDeclaration")
        public DialogBuilder setView(View view) {
            params.mView = view;
            params.mViewSpacingSpecified = false;
            return this;
        }

        public AppDialog create() {
            AppDialog dialog;
            if (Build.VERSION.SDK_INT >= 21) {
                dialog = new NativeAlertDialog(params, theme);
            } else {
                ThemedDialog thisDialog = new ThemedDialog(params.mContext, theme, params.mCancelable);
                params.apply(thisDialog.controller);
                AppDialog result = thisDialog;
                // Dialog.setCanceledOnTouchOutside(true) also makes the dialog cancelable, so it
                // is called only when params.mCancelable already allows cancelling.
                if (params.mCancelable) {
                    thisDialog.setCanceledOnTouchOutside(true);
                }
                thisDialog.setOnCancelListener(params.mOnCancelListener);
                thisDialog.setOnDismissListener(params.mOnDismissListener);
                if (params.mOnKeyListener != null) {
                    thisDialog.setOnKeyListener(params.mOnKeyListener);
                }
                dialog = result;
            }
            return dialog;
        }
    }

    Context getContext();

    boolean isShowing();

    void show();

    void dismiss();

    void setCancelable(boolean flag);

    void setCanceledOnTouchOutside(boolean cancel);

    /**
     * whichButton takes a DialogInterface BUTTON_* constant, which both implementations pass
     * straight through.
     */
    void setButton2(int whichButton, CharSequence text, DialogInterface.OnClickListener onClickListener);

    @Deprecated
    void setButton3(CharSequence text, DialogInterface.OnClickListener listener);

    void setIcon2(int iconId);

    void cancel();
}
