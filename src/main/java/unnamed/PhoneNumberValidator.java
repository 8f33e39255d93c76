/*
 * Validates a phone number: empty input yields the phone_exist message, and otherwise the number
 * is valid only when findChars finds nothing outside digits, hyphen, plus and space.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PhoneNumberValidator")
public class PhoneNumberValidator extends CharacterSetRule {
    
    private final static Log log = Log.getLog(PhoneNumberValidator.class);

    public PhoneNumberValidator(Context context) {
        super(context);
    }

    @Override
    public Result validate(String value) {
        if (TextUtils.isEmpty(value)) {
            return new MessageErrorResult(R.string.reg_err_phone_exist);
        } else {
            // Parentheses and dots are outside the allowed set, so a number written as "(123)
            // 45.67" is reported for those characters.
            List<String> invalidChars = findChars("[^0-9\\-+ ]+", value);
            if (invalidChars.isEmpty()) {
                return new ValidResult();
            } else {
                return new CharsListMessage(R.string.reg_err_phone_characters, invalidChars);
            }
        }
    }
}
