/*
 * Turns a numeric auth error code into a localized message from string resources. Codes 712 and
 * 805 format the account into their message, and every other listed code ignores it. Any code not
 * listed falls back to the message used for 709. The method is static and keeps no state.
 */
package ru.pelraro.auth;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import ru.pelraro.amigo.R;

@LogConfig(logLevel = Level.V, logTag = "AuthErrors")
public class AuthErrors {
    private static final Log LOG = Log.getLog(AuthErrors.class);

    public static String getErrorMessage(Context c, String account, int errorCode) {
        // Every branch, including default, overwrites this value, so the empty string is never
        // returned.
        String message = "";
        switch (errorCode) {
            case 705:
                message = c.getString(R.string.error_code_705);
                break;
            case 706:
                message = c.getString(R.string.error_code_706);
                break;
            case 707:
                message = c.getString(R.string.error_code_707);
                break;
            case 708:
                message = c.getString(R.string.error_code_708);
                break;
            case 709:
                message = c.getString(R.string.error_code_709);
                break;
            case 712:
                // The account is the format argument of this string; the same holds for 805 below.
                message = c.getString(R.string.error_code_712, account);
                break;
            case 713:
                message = c.getString(R.string.error_code_713);
                break;
            case 803:
                message = c.getString(R.string.error_code_803);
                break;
            case 804:
                message = c.getString(R.string.error_code_804);
                break;
            case 805:
                message = c.getString(R.string.error_code_805, account);
                break;
            case 429:
                message = c.getString(R.string.error_code_429);
                break;
            case 449:
                message = c.getString(R.string.error_code_449);
                break;
            case 403:
                message = c.getString(R.string.error_code_403);
                break;
            case 503:
                message = c.getString(R.string.error_code_503);
                break;
            case 404:
                message = c.getString(R.string.error_code_404);
                break;
            case 400:
                message = c.getString(R.string.error_code_400);
                break;
            case 500:
                message = c.getString(R.string.error_code_500);
                break;
            // Unlisted codes share 709's text; for example, 401 returns the same message as 709.
            default:
                message = c.getString(R.string.error_code_709);
        }
        return message;
    }
}
