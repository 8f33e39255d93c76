/*
 * Progress dialog with one text line whose message can be changed from any thread.
 * WeakProgressListener forwards progress steps to the dialog without keeping it alive.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import ru.pelraro.amigo.R;
import ru.pelraro.auth.request.ProgressStep;

public class CustomProgressDialog extends Dialog {

    private View view;

    private TextView messageView;

    private final Handler handler;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.custom_progress, null);
        messageView = (TextView) view.findViewById(R.id.text);
        setContentView(view);
        // The Handler binds to the constructing thread's Looper, so the dialog must be built on a
        // thread that has one.
        handler = new Handler();
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Posts the update so the view is touched on the handler's thread; the text is dropped if the
     * dialog is not showing when the post runs.
     */
    void setMessage(final int message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    getMessageView().setText(message);
                }
            }
        });
    }

    public static class WeakProgressListener implements Observer<ProgressStep>, Serializable {

        /**
         * Transient, so a deserialized listener has a null reference and ignores updates.
         */
        private transient WeakReference<CustomProgressDialog> dialogRef;

        public WeakProgressListener(CustomProgressDialog dialog) {
            dialogRef = new WeakReference<CustomProgressDialog>(dialog);
        }

        @Override
        public void update(ProgressStep progress) {
            CustomProgressDialog dialog = dialogRef != null ? dialogRef.get() : null;
            if(dialog != null){
                dialog.setMessage(progress.getStrRes());
            }
        }
    }
}
