/*
 * Cookie-based sign-up. RegCheckCmd runs first with the account and token. On a NullableResult its
 * RedirectResult URL is loaded by CookieRequest. A ProtectedDataResult becomes a single
 * SERVER_UNAVAILABLE error.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;

import javax.annotation.Nullable;

import ru.pelraro.registration.request.RegCheckCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SignUpWithCookie", logLevel = Level.V)
public class SignUpWithCookieCommand extends BaseRegistrationCommand
{
	private static final Log LOG = Log.getLog(SignUpWithCookieCommand.class);
	private final Context context;

	public SignUpWithCookieCommand(Context context, AccountData accountData, String token)
	{
		this.context = context;
		addCommand(new RegCheckCmd(context, accountData, token));
	}

	@Nullable
	@Override
	protected <T> T onExecuteCommand(final Command<?, T> command)
	{
		// The follow-up is added only after a successful RegCheckCmd. The latest result is always
		// stored with setResult.
		T result = super.onExecuteCommand(command);
		if (result instanceof ApiResult.ProtectedDataResult)
		{
			result = (T) new ApiResult.ValueHolderResult<>(Collections.singletonList(new ErrorValue(ErrorCode.SERVER_UNAVAILABLE, "")));
		}
		else if (result instanceof ApiResult.NullableResult && command instanceof RegCheckCmd)
		{
			RegServerCookieRequest.RedirectResult redirectResult = (RegServerCookieRequest.RedirectResult) ((ApiResult.NullableResult) result).getData();
			addCommand(new CookieRequest(context, redirectResult.getUrl()));
		}
		setResult(result);
		return result;
	}
}
