/*
 * Phone number field that reformats its text as the user types into a plus sign and country code
 * followed by digits grouped with a space and dashes. A text watcher strips or reformats each
 * change through formatPhone and then puts the cursor back. Every programmatic update goes through
 * setTextAndSelection, so the watcher is detached while it runs. formatPhone finds the country
 * from the leading digits and reports validity to the PhoneChangedListener. A focus listener
 * prefills the code of the locale's country, and the hint is built from that country too.
 */
package ru.pelraro.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.CountryCode;
import unnamed.PhoneChangedListener;
import unnamed.ValidatableField;
import unnamed.TextValidator;

@LogConfig(logLevel = Level.V, logTag = "PhoneEditor")
public class PhoneEditor extends EditText implements ValidatableField {

    private static final Log logger = Log.getLog(PhoneEditor.class);

    private PhoneChangedListener phoneChangeListener;
    private TextValidator checkListener;

    /**
     * Last text seen by the watcher; formatPhone also overwrites it with each formatted result.
     */
    private String lastText = "";

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s + "";
            // When the validator rejects the text, or none is set, everything but digits is
            // dropped first, so "+7 (912)" becomes "7912" before formatting.
            if (!PhoneEditor.this.isValid()) {
                StringBuilder builder = new StringBuilder();
                Matcher m = Pattern.compile("[0-9]+").matcher(text);
                while (m.find()) {
                    builder.append(m.group(0));
                }
                text = builder.toString();
                setTextAndSelection(text, text.length());
            }
            // before == 1 means one old character was replaced; with start > 0 this covers a
            // backspace anywhere except the first position.
            if (before == 1 && start > 0) {
                if (lastText.length() > 0 && text.length() > 0) {
                    // A trailing separator left by the deletion is removed as well: deleting the 3
                    // from "+7 912 3" leaves "+7 912 ", which becomes "+7 912".
                    if (text.charAt(text.length() - 1) == ' ' || text.charAt(text.length() - 1) == '-') {
                        text = text.substring(0, text.length() - 1);
                        setTextAndSelection(text, text.length());
                    } else {
                        String formatted = formatPhone(text);
                        if (!TextUtils.isEmpty(formatted)) {
                            if (formatted.charAt(formatted.length() - 1) == ' ' || formatted.charAt(formatted.length() - 1) == '-') {
                                formatted = formatted.substring(0, text.length() - 1);
                            }
                            // The cursor stays where the deletion happened, clamped to the new
                            // length.
                            setTextAndSelection(formatted, Math.min(start, formatted.length()));
                        }
                    }
                }

                lastText = text;
            } else {
                // Any other edit, such as typing, is fully reformatted; a null result means
                // nothing remained after normalizing, and the text is left as typed.
                text = formatPhone(text);
                if (text == null) {
                    return;
                }

                // With only a plus and one digit, or with start beyond the text, the cursor goes
                // to the end. When formatting put a separator where the character was typed, the
                // cursor skips past it; otherwise it sits right after the typed character.
                if (text.length() == 2) {
                    setTextAndSelection(text, text.length());
                } else if (start + 1 > text.length()) {
                    setTextAndSelection(text, text.length());
                } else if (text.charAt(start) == ' ' || text.charAt(start) == '-') {
                    setTextAndSelection(text, start + 2);
                } else {
                    setTextAndSelection(text, start + 1);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Prefills only an empty field on gaining focus, and only when the locale maps to a
            // known country; the cursor is left after the code.
            if (hasFocus && getText().toString().equals("")) {
                final CountryCode country = detectCountry(getContext());
                if (country != CountryCode.DEFAULT) {
                    final String plus_country = "+" + country.getCode();
                    setText(plus_country);
                    setSelection(plus_country.length());
                }
            }
        }
    };

    public PhoneEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PhoneEditor(Context context) {
        this(context, null);
    }

    public PhoneEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public void setPhoneChanged(PhoneChangedListener phoneChangeListener) {
        this.phoneChangeListener = phoneChangeListener;
    }

    public void init() {
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(textWatcher);
        setOnFocusChangeListener(focusListener);
        setHint(buildHint(getContext()));
    }

    public static String buildHint(Context ctx) {
        final CountryCode country = detectCountry(ctx);
        // For the default country the code is shown as placeholder digits of the code length,
        // otherwise as the real code; the rest is placeholder digits grouped like real input.
        final String sign = country == CountryCode.DEFAULT ? repeatDigits(country.getCodeLength()) : String.valueOf(country.getCode());
        return formatWithCode(sign, groupDigits(country, repeatDigits(country.getNumberLength())));
    }

    private static String repeatDigits(int times) {
        StringBuilder sb = new StringBuilder();
        final String digits = "1234567890";
        // Cycles through 1 to 0, so 12 gives 123456789012.
        while (sb.length() < times) {
            final int len = Math.min(digits.length(), times - sb.length());
            sb.append(digits.substring(0, len));
        }
        return sb.toString();
    }

    public String getPhone() {
        // Keeps only the ASCII digits of the displayed text, dropping the plus, spaces and dashes.
        final String raw = getText().toString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            final char c = raw.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void setTextAndSelection(String text, int selection) {
        // Detaching the watcher stops setText from re-entering onTextChanged; the selection must
        // not exceed the new text length.
        removeTextChangedListener(textWatcher);
        setText(text);
        setSelection(selection);
        addTextChangedListener(textWatcher);
    }

    private String formatPhone(String phone) {
        // Empty text or a lone 0 gives an empty result rather than a bare plus.
        if (phone.length() == 0 || phone.equals("0")) {
            return "";
        } else {
            phone = normalizeNumber(phone);
            phone = "+" + phone;
            if (phone.length() > 1) {
                final String phoneWithoutPlus = phone.substring(1, phone.length());
                final CountryCode country = CountryCode.fromPhoneNumber(phoneWithoutPlus);
                // Index of the last code digit, capped by the digits present, so a partly typed
                // code is kept as it is; it is -1 when nothing remains after normalizing.
                final int countryLen = Math.min(
                        country.getCodeLength() - 1,
                        phoneWithoutPlus.length() - 1);
                if (countryLen != -1) {
                    final String countryCode = phoneWithoutPlus.substring(0, countryLen + 1);
                    final String withoutPlus = phoneWithoutPlus.substring(countryLen + 1, phoneWithoutPlus.length());
                    // The number after the code is valid with between 5 and the country's maximum
                    // digits. validateLength first reports false when the number is short of the
                    // maximum, then a valid length reports true, so such a number gets both calls
                    // in that order.
                    final boolean valid = withoutPlus.length() >= getMinLength(country) && withoutPlus.length() <= getMaxLength(country);

                    validateLength(country, withoutPlus.length());

                    phone = formatWithCode(countryCode, groupDigits(country, withoutPlus));
                    if (valid && phoneChangeListener != null) {
                        phoneChangeListener.onPhoneChanged(true);
                    }
                    lastText = phone;
                } else {
                    if (phoneChangeListener != null) {
                        phoneChangeListener.onPhoneChanged(false);
                    }
                    phone = null;
                }
            }

            return phone;
        }
    }

    private static String normalizeNumber(String phone) {
        // Removes spaces, dashes and plus signs, then leading zeros, so "00 49-1" becomes "491";
        // other characters are kept.
        phone = phone.replaceAll(" ", "");
        phone = phone.replaceAll("-", "");
        phone = phone.replaceAll("\\+", "");
        // start with no zero
        while (phone.startsWith("0")) {
            phone = phone.substring(1);
        }
        return phone;
    }

    public static String formatWithCode(String code, String number) {
        if (!number.equals("")){
            return "+" + code + " " + number;
        } else {
            return "+" + code;
        }
    }

    // groups digits as 123 456-78-90

    private static String groupDigits(CountryCode country, String digits) {
        StringBuilder sb = new StringBuilder();
        // Digits past the country maximum are dropped: with a maximum of 10, twelve digits are cut
        // to the first ten.
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3) {
                sb.append(" ");
            }
            if (i == 6 || i == 8) {
                sb.append("-");
            }

            sb.append(digits.charAt(i));

            if (i == getMaxLength(country) - 1) {
                break;
            }
        }
        return sb.toString();
    }

    private int getMinLength(CountryCode country) {
        return 5;
    }

    private static int getMaxLength(CountryCode country) {
        return country == null ? 15 : country.getNumberLength();
    }


    public void validateLength(CountryCode country, int length) {
        if (length < getMaxLength(country)) {
            if (phoneChangeListener != null) {
                phoneChangeListener.onPhoneChanged(false);
            }
        }
    }

    public static CountryCode detectCountry(Context ctx) {
        Configuration cfg = ctx.getResources().getConfiguration();
        // The locale's country code is matched against the enum constant names; an unmatched code
        // throws and falls back to DEFAULT.
        final String sysCountry = cfg.locale.getCountry();
        try {
            return CountryCode.valueOf(sysCountry);
        } catch (IllegalArgumentException e) {
            // unknown country, fall back to the default
        }
        return CountryCode.DEFAULT;
    }

    @Override
    public void setOnCheck(TextValidator listener) {
        this.checkListener = listener;
    }

    @Override
    public boolean isValid() {
        // With no validator set the field counts as invalid, which also makes the watcher strip
        // non-digits on every change.
        return checkListener != null ? checkListener.validate(this) : false;
    }
}
