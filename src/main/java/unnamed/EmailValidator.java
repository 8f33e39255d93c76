/*
 * Checks an e-mail string in a fixed order and returns the first failing rule: empty, shorter than
 * the email_min_length resource, longer than 31 characters, no ASCII letter, bad first or last
 * character, then any character outside letters, digits, plus, dot, underscore and hyphen.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import ru.pelraro.amigo.R;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "EmailValidator")
public class EmailValidator extends CharacterSetRule {

	private final static Log log = Log.getLog(EmailValidator.class);

	private final int MAX_EMAIL_LENGTH = 31;
	private final int minLength;

	public EmailValidator(Context context) {
		super(context);
		minLength = context.getResources().getInteger(R.integer.email_min_length);
	}

	/**
	 * Both helpers test ASCII ranges only, so a letter from another alphabet counts as neither
	 * letter nor digit.
	 */
	private boolean isDigit(char c) {
		return (c >= '0' && c <= '9');
	}

	private boolean isLetter(char c) {
		return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
	}

	private boolean containsLetter(String form) {
		boolean result = false;
		for (char c : form.toCharArray()) {
			if (isLetter(c)) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public Result validate(String email) {
		if (TextUtils.isEmpty(email)) {
			return new MessageErrorResult(R.string.reg_err_email_write);
		} else if (email.length() < minLength) {
			return new MessageErrorResult(R.string.invalid_email_too_short);
		} else if (email.length() > MAX_EMAIL_LENGTH) {
			return new MessageErrorResult(R.string.reg_err_email_long);
		} else if (!containsLetter(email)) {
			return new MessageErrorResult(R.string.reg_err_email_no_letter);
		} else if (!isDigit(email.charAt(0)) && !isLetter(email.charAt(0))) {
			return new MessageErrorResult(R.string.reg_err_email_first_char);
		} else if (!isDigit(email.charAt(email.length() - 1)) && !isLetter(email.charAt(email.length() - 1))) {
			return new MessageErrorResult(R.string.reg_err_email_last_char);
		} else {
			List<String> invalidChars = findChars("[^a-zA-Z0-9\\+\\.\\_\\-]+", email);
			if (!invalidChars.isEmpty()) {
				return new CharsListMessage(R.string.reg_err_email_should_not_contain, invalidChars);
			} else {
				return new ValidResult();
			}
		}
	}
}
