package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for the address bar, the find bar and the page.
 */
public class ViewUtils {

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A touch on the page takes the keyboard away from another field that holds the focus, such as
     * the address or find bar. A field inside the page keeps it, since the page view itself is then
     * the focused one.
     */
    public static void handleTouch(View view) {
        View focused = view.getRootView().findFocus();
        if (focused != null && focused != view) {
            hideKeyboard(focused);
        }
    }
}
