/*
 * Abstract base for parameter objects that send the user's name and birthday as JSON strings in
 * the POST body. Both values are computed from AccountData when their getters run. The name
 * becomes an object with first and last. The birthday becomes an object with day, month and year,
 * or null when the account has no birthday.
 */
package ru.pelraro.registration.request;

import android.support.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountData;
import unnamed.HttpParam;
import unnamed.ParamLocation;

@Keep
public abstract class NameBirthdayParams {
    static final String JSON_KEY_BIRTHDAY_DAY = "day";
    static final String JSON_KEY_BIRTHDAY_MONTH = "month";
    static final String JSON_KEY_BIRTHDAY_YEAR = "year";
    static final String JSON_KEY_FIRST = "first";
    static final String JSON_KEY_LAST = "last";
    static final String PARAM_KEY_NAME = "name";
    static final String PARAM_KEY_BIRTHDAY = "birthday";
    /**
     * Pattern M gives the month as an unpadded number from 1 to 12, for example March becomes "3".
     */
    static final String FORMAT_MONTH = "M";

    private final AccountData mAccountData;

    @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_NAME, encoded = true, valueGetter = "getName")
    private String name;
    @HttpParam(method = ParamLocation.POST, name = PARAM_KEY_BIRTHDAY, encoded = true, valueGetter = "getBirthday")
    private String mBirthday;

    public NameBirthdayParams(AccountData accountData) {
        mAccountData = accountData;
    }


    /**
     * JSON errors are printed and ignored. A null first or last name is simply left out, because
     * JSONObject.put with a null value removes the key.
     */
    public String getName() {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSON_KEY_FIRST, mAccountData.getFirstName());
            jsonObject.put(JSON_KEY_LAST, mAccountData.getLastName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * When no birthday is set, createBirthdayJson returns null and the getter returns null. If it
     * throws, the assignment is skipped and the initial empty object gives "{}".
     */
    public String getBirthday() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = createBirthdayJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject != null ? jsonObject.toString() : null;
    }

    private JSONObject createBirthdayJson() throws JSONException {
        final Calendar birthday = mAccountData.getBirthday();
        JSONObject jsonObject = null;
        if (birthday != null) {
            // The formatter uses the calendar's own time zone so the month matches the day and
            // year read from the same calendar. For 5 March 1990 the result is
            // {"day":5,"month":"3","year":1990}, with month as a string and day and year as
            // numbers.
            final SimpleDateFormat month = new SimpleDateFormat(FORMAT_MONTH, Locale.US);
            month.setTimeZone(birthday.getTimeZone());
            jsonObject = new JSONObject();
            jsonObject.put(JSON_KEY_BIRTHDAY_DAY, birthday.get(Calendar.DAY_OF_MONTH));
            jsonObject.put(JSON_KEY_BIRTHDAY_MONTH, month.format(birthday.getTime()));
            jsonObject.put(JSON_KEY_BIRTHDAY_YEAR, birthday.get(Calendar.YEAR));
        }
        return jsonObject;
    }
}
