/*
 * Autocomplete text field that blocks Cyrillic letters. An input filter installed at construction
 * drops any inserted text that contains one and shows a dialog explaining why. showAlert is a
 * static helper that builds that dialog with a single OK button.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import unnamed.AppDialog;
import ru.pelraro.amigo.R;

public class EmailEdit extends AutoCompleteTextView{

    public EmailEdit(Context context) {
        this(context, null);
    }

    public EmailEdit(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EmailEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFilters();
    }

    void setupFilters() {
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                // Only the inserted range is scanned; one matching character rejects the whole
                // insertion, so a pasted text with a single Cyrillic letter keeps none of it.
                for (int i = start; i < end; i++) {
                    Character ch = source.charAt(i);
                    // reject Cyrillic letters
                    if ((ch>='а' && ch<='я') || (ch>='А' && ch<='Я')) {
                        // The alert string becomes the dialog message and the field-name string
                        // becomes its title.
                        String lettersAlert = getContext().getString(R.string.mapp_russian_letters_alert);
                        String fieldName = getContext().getString(R.string.mapp_user_name_reg);
                        EmailEdit.showAlert(
                                getContext(),
                                lettersAlert,
                                fieldName);
                        // An empty result discards the inserted text; returning null at the end
                        // accepts it unchanged.
                        return "";
                    }
                }
                return null;
            }
        };
        // This replaces any filters set earlier on this view, such as a length limit from XML.
        setFilters(new InputFilter[] {inputFilter});
    }

    public static void showAlert(Context ctx,String msg, String title) {
        final AppDialog alert = new AppDialog.DialogBuilder(ctx).create();
        alert.setMessage2(msg);
        alert.setTitle(title);
        alert.setButton2(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.setCancelable(false);
        alert.show();
    }
}
