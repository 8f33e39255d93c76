/*
 * Captcha-based registration chain. SignupRequest runs first, and its NullableResult data becomes
 * the reg code. CheckCaptchaCmd is added only when a captcha key is set, so without one the chain
 * ends after signup. A successful captcha check yields a RedirectResult whose URL is loaded by
 * CookieRequest.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;

import javax.annotation.Nullable;

import ru.pelraro.registration.request.CheckCaptchaCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SecretRegistrationCmd", logLevel = Level.V)
public class SecretRegistrationCommand extends BaseRegistrationCommand
{
	private static final Log LOG = Log.getLog(SecretRegistrationCommand.class);

	private Context context;
	private final AccountData accountData;

	public SecretRegistrationCommand(AccountData accountData, Context context)
	{
		this.context = context;
		this.accountData = accountData;
		if (this.accountData != null)
		{
			addCommand(new SignupRequest(context, accountData));
		}
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(final Command<?, T> command)
	{
		// Branches are chosen by both result type and step. Only successful SignupRequest and
		// CheckCaptchaCmd steps add a follow-up. Every result, rewritten or not, is stored with
		// setResult.
		T result = super.onExecuteCommand(command);
		if (result instanceof ApiResult.ProtectedDataResult)
		{
			result = (T) new ApiResult.ValueHolderResult<>(Collections.singletonList(new ErrorValue(ErrorCode.SERVER_UNAVAILABLE, "")));
		}
		else if (result instanceof ApiResult.NullableResult && command instanceof SignupRequest)
		{
			String regCode = (String) ((ApiResult.NullableResult) result).getData();
			accountData.setRegCode(regCode);
			if (accountData.getCaptchaKey() != null)
			{
				addCommand(new CheckCaptchaCmd(context, accountData));
			}
		}
		else if (result instanceof ApiResult.NullableResult && command instanceof CheckCaptchaCmd)
		{
			RegServerCookieRequest.RedirectResult redirectResult = (RegServerCookieRequest.RedirectResult) ((ApiResult.NullableResult) result).getData();
			addCommand(new CookieRequest(context, redirectResult.getUrl()));
		}
		setResult(result);
		return result;
	}
}
