package unnamed;

import android.content.Context;

/**
 * A spinning progress dialog with a title and a message.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }
}
