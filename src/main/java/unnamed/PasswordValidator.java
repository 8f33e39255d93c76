/*
 * Validates a password by an ordered chain of checks, returning the first failure: empty, under 6
 * or over 40 characters, equal to the stored username, digits only, digits and dots only, a
 * repetitive pattern found by isSequential, an exact match in commonPasswords, then characters
 * outside printable ASCII. The username check only applies after setUsername; with none set it
 * never matches.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PasswordValidator")
public class PasswordValidator extends CharacterSetRule {
    
    private final static Log log = Log.getLog(PasswordValidator.class);
    
    private String username;
    
    private static final String[] commonPasswords = {
        "qwerty", "1q2w3e", "1q2w3e4r", "q1w2e3",
        "q1w2e3r4", "123qwe", "qazwsx", "qazwsxedc",
        "qweasd", "qweasdzxc", "asdfgh", "asdfghjkl",
        "zxcvbn", "gfhjkm", "qwerty123", "password"
    };

    public PasswordValidator(Context context) {
        super(context);
    }

    @Override
    public Result validate(String password) {
        if (TextUtils.isEmpty(password)) {
            return new MessageErrorResult(R.string.reg_err_email_email_exist);
        } else if (password.length() < 6) {
            return new MessageErrorResult(R.string.reg_err_password_small);
        } else if (password.length() > 40) {
            return new MessageErrorResult(R.string.reg_err_password_long);
        } else if (password.equals(username)) {
            return new MessageErrorResult(R.string.reg_err_password_like_username);
        } else if (Pattern.compile("[0-9]+").matcher(password).matches()) {
            return new MessageErrorResult(R.string.reg_err_password_only_digit);
        } else if (Pattern.compile("[0-9\\.]+").matcher(password).matches()) {
            return new MessageErrorResult(R.string.reg_err_password_similar);
        } else if (isSequential(password)) {
            // Matching is exact and case-sensitive, so "Qwerty" passes this loop although "qwerty"
            // does not.
            for (int i = 0; i < commonPasswords.length; i++) {
                if (password.equals(commonPasswords[i])) {
                    return new MessageErrorResult(R.string.reg_err_password_similar);
                }
            }
            ArrayList<String> invalidChars = new ArrayList<String>();

            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);
                // Codes below '!' or above '~' are collected once each, with a space stored under
                // getSpaceName() so the duplicate test compares the same string that is added; for
                // "ab cd ef" the list holds one space entry.
                if ((c < '!' || c > '~') && !invalidChars.contains(c == ' ' ? getSpaceName() : "" + c)) {
                    if (c == ' ') {
                        invalidChars.add(getSpaceName());
                    } else {
                        invalidChars.add(String.valueOf(c));
                    }
                }
            }
            return (invalidChars.size() > 0) ?
                    new CharsListMessage(R.string.reg_err_password_should_not_contain_charset, invalidChars) :
                    new ValidResult();
        } else {
            return new MessageErrorResult(R.string.reg_err_password_similar);
        }
    }

    /**
     * Returns false, meaning repetitive, when the tail after the first three characters uses only
     * those three, or when one of them fills that tail minus its last character, or fills the tail
     * from index 4 on. "qwerty" passes, as "rt", "ty" and "rty" hold other characters; "abcabc"
     * fails the last test. Callers must pass at least four characters; validate only passes six or
     * more.
     */
    public boolean isSequential(String form) {
        boolean result = true;
        char firstSet[] = {form.charAt(0), form.charAt(1), form.charAt(2)};
        String restOfForm = form.substring(3, form.length() - 1);
        int restOfFormLength = restOfForm.length();
        // 111[1-n]
        for (int i = 0; i < firstSet.length; i++) {
            if (countChar(restOfForm, firstSet[i]) == restOfFormLength) {
                return false;
            }
        }
        // [1-n]1111
        restOfForm = form.substring(4, form.length());
        restOfFormLength = restOfForm.length();
        for (int i = 0; i < firstSet.length; i++) {
            if (countChar(restOfForm, firstSet[i]) == restOfFormLength) {
                return false;
            }
        }
        // 123[456-n]
        restOfForm = form.substring(3, form.length());
        for (int i = 0; i < restOfForm.length(); i++) {
            char restchar = restOfForm.charAt(i);
            boolean isExist = false;
            for (int j = 0; j < firstSet.length; j++) {
                if (firstSet[j] == restchar) {
                    isExist = true;
                }
            }
            if (isExist == false) break;
            if (i == restOfForm.length() - 1) return false;
        }
        return result;
    }

    public int countChar(String form, char ch) {
        int count = 0;
        for (int i = 0; i < form.length(); i++) {
            if (form.charAt(i) == ch) count++;
        }
        return count;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
