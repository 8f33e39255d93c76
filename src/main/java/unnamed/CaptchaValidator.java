/*
 * Validates a captcha answer: empty input yields the too-short message, any character outside
 * ASCII letters and digits is reported through CharsListMessage, and anything else is valid.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "CaptchaValidator")
public class CaptchaValidator extends CharacterSetRule {

    private final static Log log = Log.getLog(CaptchaValidator.class);

    public CaptchaValidator(Context context) {
        super(context);
    }

    @Override
    public Result validate(String captcha) {
        if (TextUtils.isEmpty(captcha)) {
            return new MessageErrorResult(R.string.reg_err_captcha_small);
        } else {
            // The character class is ASCII only, so letters from other alphabets, spaces and
            // punctuation all fall outside it.
            List<String> invalidChars = findChars("[^a-zA-Z0-9]+", captcha);
            if (!invalidChars.isEmpty()) {
                return new CharsListMessage(R.string.reg_err_captcha_should_not_contain, invalidChars);
            } else {
                return new ValidResult();
            }
        }
    }
}
