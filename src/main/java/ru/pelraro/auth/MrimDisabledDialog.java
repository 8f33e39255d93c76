/*
 * Builds a dialog telling the user that a login is blocked, with the login highlighted in its
 * label and a single unblock button. Pressing the button opens a localized web page for that login
 * and records an analytics event.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.uikit.view.FontTextView;

import unnamed.AppDialog;
import ru.pelraro.amigo.R;
import unnamed.NoOpContext;
import unnamed.TrackerProvider;

public class MrimDisabledDialog {

    public static AppDialog newInstance(Context context, String login) {
        return new AppDialog.DialogBuilder(context)
                .setIcon(0)
                .setView(getView(context, login))
                .setPositiveButton(context.getString(R.string.unblock), new PositiveButtonListener(context, login))
                .create();
    }

    private static View getView(Context context, String login) {
        View view = LayoutInflater.from(context).inflate(R.layout.mrim_disabled_dialog, null);

        FontTextView label = (FontTextView) view.findViewById(R.id.blocking_label);
        label.setUseMultilineHeightComputing(true);
        label.setText(getLabel(context, login));

        return view;
    }

    /**
     * Colors only the first occurrence of the login in the formatted text. The formatted string
     * must contain the login; otherwise indexOf gives -1 and setSpan rejects the negative start.
     * Example: for the label "Account bob@x is blocked" and the login "bob@x", the span covers
     * characters 8 to 13.
     */
    private static Spannable getLabel(Context context, String login) {
        String labelText = context.getString(R.string.mrim_disabled_label, login);
        Spannable spannable = new SpannableString(labelText);
        int loginStart = labelText.indexOf(login);
        spannable.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.text_primary_inverse)),
                loginStart,
                loginStart + login.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }
    /**
     * Keeps the dialog's context and login so the click can build the URL and track the event
     * after the dialog is shown.
     */
    static class PositiveButtonListener implements DialogInterface.OnClickListener {

        private final Context mContext;
        private final String mLogin;

        private PositiveButtonListener(Context context, String login) {
            mContext = context;
            mLogin = login;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The URL resource is formatted with the login and the string form of the current
            // locale. An empty result skips opening the browser, but the event below is still
            // tracked.
            String url = getContext().getString(
                    R.string.mrim_disabled_url, mLogin,  String.valueOf(getContext().getResources().getConfiguration().locale));
            if (!TextUtils.isEmpty(url)) {
                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(url));
                getContext().startActivity(viewIntent);
            }

            Context context = getContext();
            Map<String, String> eventParams = new LinkedHashMap<>();
            eventParams.put("Action", "Unblock");
            // A NoOpContext is excluded, so the event is recorded only with a real context.
            if (!(context instanceof NoOpContext)) {
                TrackerProvider.get(context).track("MrimDisabled_Action", eventParams);
            }
        }

        private Context getContext() {
            return mContext;
        }
    }
}
