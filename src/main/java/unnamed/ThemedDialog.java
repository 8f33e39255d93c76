/*
 * Implements AppDialog below API 21 as a platform Dialog whose content is drawn by an
 * AlertController. DialogBuilder creates it, fills the controller through AlertParams.apply and
 * sets its listeners; onCreate then installs the controller's content, and key events go to the
 * controller before Dialog's own handling.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;

import ru.pelraro.uikit.dialog.AlertController;

public class ThemedDialog extends Dialog implements AppDialog {

    /**
     * Field initializers run after the Dialog constructor returns, so getContext() and getWindow()
     * already refer to the themed dialog when the controller is created.
     */
    AlertController controller = AlertController.create(getContext(), this, getWindow());

    ThemedDialog(Context context, int themeResId, boolean cancelable) {
        super(context, resolveThemeId(context, themeResId));
        setCancelable(cancelable);
    }

    static int resolveThemeId(Context context, int themeResId) {
        // Ids below 0x01000000, including 0, are replaced by the context theme's alertDialogTheme
        // resource; larger ids are returned unchanged.
        if (themeResId < 0x01000000) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        return themeResId;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets both the window title and the controller's title view.
        super.setTitle(title);
        controller.setTitle(title);
    }

    @Override
    public void setMessage2(CharSequence text) {
        controller.setMessage(text);
    }

    @Override
    public void setButton2(int whichButton, CharSequence text, OnClickListener listener) {
        controller.setButton(whichButton, text, listener, null);
    }

    @Override
    @Deprecated
    public void setButton3(CharSequence text, OnClickListener listener) {
        setButton2(BUTTON_POSITIVE, text, listener);
    }

    @Override
    public void setIcon2(int iconId) {
        controller.setIcon(iconId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }
}
