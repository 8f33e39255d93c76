/*
 * Link movement method that handles touches like the platform one. When no activity can open a
 * tapped link, it shows a short toast instead of letting the exception escape.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import ru.pelraro.amigo.R;

public class SafeLinkMovementMethod extends LinkMovementMethod {
    private static SafeLinkMovementMethod instance;

    private SafeLinkMovementMethod() {
    }

    /**
     * Created on the first call and shared afterwards.
     */
    public static SafeLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new SafeLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Starts true, so a failed link launch still reports the touch as handled.
        boolean result = true;
        try {
            result = super.onTouchEvent(textView, spannable, motionEvent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(textView.getContext(), R.string.no_browser_to_open_link, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
