/*
 * Asks the server to send a code by phone for a signup, through the api/v1/tokens/send path.
 * Params builds a reg_token JSON from the reg code, a target, format only_code, transport phone
 * and the phone number as address. It also sends the email, and both values are null while the
 * account has no reg code. The target defaults to user/signup, and any response handled here
 * becomes an EmptyResult.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.support.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.AccountData;
import unnamed.ApiPath;
import unnamed.BaseRegRequest;
import unnamed.ApiResult.EmptyResult;
import unnamed.HttpParam;
import unnamed.NetworkCommand;
import unnamed.ParamLocation;

@ApiPath(segments = { "api", "v1", "tokens", "send" })
@LogConfig(logLevel = Level.V, logTag = "RegTokenCmd")
public class RegTokenCmd extends BaseRegRequest {
	private static final Log log = Log.getLog(RegTokenCmd.class);

	public RegTokenCmd(Context context, AccountData accountData) {
		// Uses user/signup as the target for the signup flow.
		this(context, accountData, "user/signup");
	}

	// tokenTarget is stored in Params and written under the target key of reg_token.
	public RegTokenCmd(Context context, AccountData accountData, String tokenTarget) {
		super(context, new Params(accountData, tokenTarget));
	}


	@Override
	protected EmptyResult onPostExecuteRequest(NetworkCommand.Response response) {
		return parseResponse(response);
	}

	@Keep
	public static class Params {
		private static final String JSON_KEY_TOKEN_ID = "id";
		private static final String JSON_KEY_TOKEN_FORMAT = "format";
		private static final String TOKEN_FORMAT = "only_code";
		private static final String PARAM_KEY_EMAIL = "email";
		private static final String PARAM_KEY_REG_TOKEN = "reg_token";
		private static final String JSON_KEY_TOKEN_TRANSPORT = "transport";
		private static final String TOKEN_TRANSPORT = "phone";
		private static final String JSON_KEY_TOKEN_TARGET = "target";
		private static final String JSON_KEY_ADDRESS = "address";

		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_REG_TOKEN, encoded = true, valueGetter = "getRegToken")
		private String mRegToken;
		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_EMAIL, encoded = true, valueGetter = "getEmail")
		private String mEmail;

		private final AccountData mAccountData;
		private final String mTokenTarget;

		public Params(AccountData accountData, String tokenTarget) {
			mAccountData = accountData;
			mTokenTarget = tokenTarget;
		}

		/**
		 * Email is returned only once a reg code exists, the same test getRegToken makes, so both
		 * getters return null together.
		 */
		public String getEmail() {
			return mAccountData.getRegCode() != null ? mAccountData.getEmail() : null;
		}

		/**
		 * With reg code abc and phone 79001234567 this yields
		 * {"id":"abc","target":"user/signup","format":"only_code","transport":"phone","address":"79001234567"}.
		 */
		public String getRegToken() {
			if (mAccountData.getRegCode() != null) {
				final JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(JSON_KEY_TOKEN_ID, mAccountData.getRegCode());
					jsonObject.put(JSON_KEY_TOKEN_TARGET, mTokenTarget);
					jsonObject.put(JSON_KEY_TOKEN_FORMAT, TOKEN_FORMAT);
					jsonObject.put(JSON_KEY_TOKEN_TRANSPORT, TOKEN_TRANSPORT);
					jsonObject.put(JSON_KEY_ADDRESS, mAccountData.getPhone());
				} catch (JSONException e) {
					// On a JSON error only a log line is written, and the possibly partial object
					// is still returned.
					log.e("Error while setting params");
				}
				return jsonObject.toString();
			}
			return null;
		}
	}
	// Ignores the response contents and always returns a new EmptyResult.
	protected EmptyResult parseResponse(NetworkCommand.Response response) {
		return new EmptyResult();
	}
}
