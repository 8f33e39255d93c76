/*
 * Accepts a non-empty code made entirely of ASCII digits; empty input gets the too-short message
 * and anything else, such as "12a" or " 123", the general code error.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "PhoneCodeValidator")
public class PhoneCodeValidator extends CharacterSetRule {
    
    private final static Log log = Log.getLog(PhoneCodeValidator.class);

    public PhoneCodeValidator(Context context) {
        super(context);
    }

    @Override
    public Result validate(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return new MessageErrorResult(R.string.reg_err_code_small);
        } else if (Pattern.compile("[0-9]+").matcher(phoneNumber).matches()) {
            return new ValidResult();
        } else {
            return new MessageErrorResult(R.string.reg_err_code);
        }
    }
}
