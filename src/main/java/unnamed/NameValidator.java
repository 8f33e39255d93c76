/*
 * Validates a first name and exposes its three error messages as overridable methods, so a
 * subclass can reuse the same rules with other texts.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "NameValidator")
public class NameValidator extends CharacterSetRule {

	private final static Log log = Log.getLog(NameValidator.class);

	public NameValidator(Context context) {
		super(context);
	}

	@Override
	public Result validate(String name) {
		// Whitespace-only input counts as too short, but the 40-character limit below is measured
		// on the untrimmed string, so padding spaces count toward it.
		if (name == null || name.trim().length() == 0) {
			return new MessageErrorResult(getTooShortMessageId());
		} else if (name != null && name.length() > 40) {
			return new MessageErrorResult(getTooLongMessageId());
		} else {
			// Rejects the control range 0x00 to 0x1F and five further code points given in hex.
			List<String> invalidChars = findChars("[\\x00-\\x1F\\x22\\x3C\\x3E\\x26\\x3A]", name);
			if (!invalidChars.isEmpty()) {
				return new CharsListMessage(getInvalidCharsMessageId(), invalidChars);
			} else {
				return new ValidResult();
			}
		}
	}

	protected int getTooShortMessageId() {
		return R.string.reg_err_first_name_small;
	}

	protected int getTooLongMessageId() {
		return R.string.reg_err_first_name_long;
	}

	protected int getInvalidCharsMessageId() {
		return R.string.reg_err_first_name_exist_charset;
	}
}
