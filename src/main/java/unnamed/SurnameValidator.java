/*
 * Applies NameValidator's rules unchanged to a surname, swapping only the three message resource
 * ids returned by the overridden hooks, so a too-short, too-long or bad-character surname gets
 * last-name texts instead of first-name ones.
 */
package unnamed;

import android.content.Context;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "SurnameValidator")
public class SurnameValidator extends NameValidator {

    private final static Log log = Log.getLog(SurnameValidator.class);

    public SurnameValidator(Context context) {
        super(context);
    }

    @Override
    protected int getTooShortMessageId() {
        return R.string.reg_err_last_name_small;
    }

    @Override
    protected int getTooLongMessageId()  {
        return R.string.reg_err_last_name_long;
    }

    @Override
    protected int getInvalidCharsMessageId()  {
        return R.string.reg_err_last_name_exist_charset;
    }
}
