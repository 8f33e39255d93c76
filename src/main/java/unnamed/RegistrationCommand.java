/*
 * Two-step registration command. The constructor adds RegCodeCmd. When that step returns a
 * NullableResult, its data is stored as the account's reg code and RegTokenCmd is added with the
 * same account. A ProtectedDataResult from any step is replaced by a single SERVER_UNAVAILABLE
 * error.
 */
package unnamed;

import android.content.Context;

import java.util.Collections;

import javax.annotation.Nullable;

import ru.pelraro.registration.request.RegCodeCmd;
import ru.pelraro.registration.request.RegTokenCmd;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RegistrationCmd", logLevel = Level.V)
public class RegistrationCommand extends BaseRegistrationCommand
{
	private static final Log LOG = Log.getLog(RegistrationCommand.class);

	private Context context;
	private final AccountData accountData;

	public RegistrationCommand(Context context, AccountData accountData)
	{
		this.context = context;
		this.accountData = accountData;
		// With null account data no step is added.
		if (this.accountData != null)
		{
			addCommand(createRegCodeCommand(this.accountData, context));
		}
	}

	/**
	 * Package-private factory for the first step. createRegTokenCommand below does the same for
	 * the second step.
	 */
	RegCodeCmd createRegCodeCommand(AccountData accountData, Context context)
	{
		return new RegCodeCmd(context, accountData);
	}

	/**
	 * Runs each step through the base class and rewrites protected-data results into an error
	 * list. setResult stores every step's result, so the command's result is the latest one.
	 */
	@Nullable
	@Override
	protected <T> T onExecuteCommand(final Command<?, T> command)
	{
		T result = super.onExecuteCommand(command);
		if (result instanceof ApiResult.ProtectedDataResult)
		{
			result = (T) new ApiResult.ValueHolderResult<>(Collections.singletonList(new ErrorValue(ErrorCode.SERVER_UNAVAILABLE, "")));
		}
		else if (result instanceof ApiResult.NullableResult && command instanceof RegCodeCmd)
		{
			String regCode = (String) ((ApiResult.NullableResult) result).getData();
			accountData.setRegCode(regCode);
			addCommand(createRegTokenCommand(accountData, context));
		}
		setResult(result);
		return result;
	}

	RegTokenCmd createRegTokenCommand(AccountData accountData, Context context)
	{
		return new RegTokenCmd(context, accountData);
	}
}
