/*
 * Confirms a pending signup with a code sent to the user, calling the api/v1/user/signup/confirm
 * path. Params puts email and a reg_token JSON in the POST body; the token combines the reg code
 * with the entered code. It also sets htmlencoded=false and client=mobile in the query. Response
 * handling is inherited from RegServerCookieRequest, since this class overrides nothing.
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
import unnamed.HttpParam;
import unnamed.ParamLocation;
import unnamed.RegServerCookieRequest;

@ApiPath(segments = { "api", "v1", "user", "signup", "confirm" })
@LogConfig(logLevel = Level.V, logTag = "RegCheckCmd")
public class RegCheckCmd extends RegServerCookieRequest<RegCheckCmd.Params> {

	private static final Log log = Log.getLog(RegCheckCmd.class);

	public RegCheckCmd(Context context, AccountData accountData, String code) {
		super(context, new Params(accountData, code));
	}

	@Keep
	public static class Params {
		private static final String JSON_KEY_ID = "id";
		private static final String JSON_KEY_VALUE = "value";
		private static final String PARAM_KEY_REG_TOKEN = "reg_token";
		private static final String PARAM_KEY_EMAIL = "email";
		private static final String PARAM_KEY_HTML_ENCODED = "htmlencoded";
		private static final String PARAM_KEY_CLIENT = "client";

		/**
		 * The value is taken from getRegToken; this field is never assigned.
		 */
		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_REG_TOKEN, encoded = true, valueGetter = "getRegToken")
		private String mRegToken;
		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_EMAIL)
		private final String mEmail;
		@HttpParam(method = ParamLocation.GET, name = PARAM_KEY_HTML_ENCODED)
		private final boolean mHtmlEncoded = false;
		@HttpParam(method = ParamLocation.GET, name = PARAM_KEY_CLIENT)
		private final String mClient = "mobile";

		private final AccountData mAccountData;
		private final String mCode;

		public Params(AccountData accountData, String code) {
			mAccountData = accountData;
			mCode = code;
			// Email and code are fixed at construction, while the reg code is read from
			// mAccountData each time getRegToken runs.
			mEmail = mAccountData.getEmail();
		}

		/**
		 * For reg code abc and code 1234 this gives {"id":"abc","value":"1234"}; returns null on
		 * JSONException.
		 */
		public String getRegToken() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JSON_KEY_ID, mAccountData.getRegCode());
				jsonObject.put(JSON_KEY_VALUE, mCode);
				return jsonObject.toString();
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
