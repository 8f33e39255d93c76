package ru.pelraro.uikit.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's own alert dialog content: an icon and title, a message, a custom view and up to three
 * buttons, laid out in the dialog's window by installContent.
 */
public class AlertController {

    private final Context context;
    private final DialogInterface dialog;
    private final Window window;
    private CharSequence title;
    private CharSequence message;
    private int iconId;
    private View view;
    private final CharSequence[] buttonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
    private final Message[] buttonMessages = new Message[3];
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;
    private ScrollView scrollView;

    public AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }

    public static AlertController create(Context context, DialogInterface dialog, Window window) {
        return new AlertController(context, dialog, window);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setIcon(int iconId) {
        this.iconId = iconId;
        if (iconView != null) {
            iconView.setImageResource(iconId);
            iconView.setVisibility(iconId == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setView(View view) {
        this.view = view;
    }

    /** whichButton is one of DialogInterface's BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL; a click with no listener sends msg. */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        int index = -whichButton - 1;
        buttonTexts[index] = text;
        buttonListeners[index] = listener;
        buttonMessages[index] = msg;
    }

    public void installContent() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setPadding(padding, padding, padding, 0);
        iconView = new ImageView(context);
        titleRow.addView(iconView);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleRow.addView(titleView);
        content.addView(titleRow);
        scrollView = new ScrollView(context);
        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, padding);
        scrollView.addView(messageView);
        content.addView(scrollView);
        if (view != null) {
            content.addView(view);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(android.view.Gravity.END);
        // neutral, negative, positive from left to right
        for (int index = 2; index >= 0; index--) {
            if (buttonTexts[index] != null) {
                buttons.addView(button(index));
            }
        }
        content.addView(buttons);
        setTitle(title);
        setMessage(message);
        setIcon(iconId);
        window.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button button(final int index) {
        Button button = new Button(context);
        button.setText(buttonTexts[index]);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListeners[index] != null) {
                    buttonListeners[index].onClick(dialog, -index - 1);
                } else if (buttonMessages[index] != null) {
                    Message.obtain(buttonMessages[index]).sendToTarget();
                }
                dialog.dismiss();
            }
        });
        return button;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * What a dialog builder collects; apply hands it to a controller. The platform dialog reads the
     * rest of the fields itself.
     */
    public static class AlertParams {
        public final Context mContext;
        public int mIconId;
        public Drawable mIcon;
        public CharSequence mTitle;
        public View mCustomTitleView;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public CharSequence mNeutralButtonText;
        public DialogInterface.OnClickListener mNeutralButtonListener;
        public boolean mCancelable = true;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public DialogInterface.OnDismissListener mOnDismissListener;
        public DialogInterface.OnKeyListener mOnKeyListener;
        public CharSequence[] mItems;
        public ListAdapter mAdapter;
        public DialogInterface.OnClickListener mOnClickListener;
        public View mView;
        public boolean mViewSpacingSpecified;
        public boolean[] mCheckedItems;
        public boolean mIsMultiChoice;
        public boolean mIsSingleChoice;
        public int mCheckedItem = -1;
        public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
        public Cursor mCursor;
        public String mLabelColumn;
        public boolean mForceInverseBackground;
        public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
        /** Shown at the bottom of the screen without a title, in the theme's BottomAlertDialog style. */
        public boolean L;

        public AlertParams(Context context) {
            mContext = context;
        }

        public void apply(AlertController controller) {
            controller.setTitle(mTitle);
            controller.setMessage(mMessage);
            controller.setIcon(mIconId);
            if (mPositiveButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener, null);
            }
            if (mNegativeButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener, null);
            }
            if (mNeutralButtonText != null) {
                controller.setButton(DialogInterface.BUTTON_NEUTRAL, mNeutralButtonText, mNeutralButtonListener, null);
            }
            controller.setView(mView);
        }
    }
}
