/*
 * Sends a captcha answer together with a confirmation code to the signup confirm path and parses
 * the reply. Params packs the reg code, captcha and code into a reg_token JSON string, puts email
 * in the POST body and sets the captcha key as the Cookie header. A successful response goes
 * through onPostExecuteRequest into a CodeResponse of email, body and last_modified. An error
 * response goes through the custom delegate: status 449 becomes a DataResult of parsed errors, and
 * every other case falls back to the default handling.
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
import unnamed.ApiResult;
import unnamed.AuthResponses;
import unnamed.BaseRegRequest;
import unnamed.HttpParam;
import unnamed.NetworkCommand;
import unnamed.ParamLocation;

@ApiPath(segments = { "api", "v1", "user", "signup", "confirm" })
@LogConfig(logLevel = Level.V, logTag = "CodeCaptchaCmd")
public class CodeCaptchaCmd extends BaseRegRequest {

	static final Log log = Log.getLog(CodeCaptchaCmd.class);

	public CodeCaptchaCmd(Context context, AccountData accountData, String captcha, String code) {
		super(context, new Params(accountData, captcha, code));
	}

	@Override
	protected NetworkCommand.ResponseDelegate getCustomDelegate() {
		return new DefaultRegDelegate() {

			@Override
			protected ApiResult<?> onError(NetworkCommand.Response response) {
				try {
					JSONObject jsonObject = new JSONObject(response.getString());
					String body = jsonObject.getString("body");
					int status = jsonObject.getInt("status");
					switch (status) {
						case 449:
							return new AuthResponses.DataResult<>(CodeCaptchaCmd.this.parseErrors(body));
					}
				} catch (JSONException e) {
					// A parse failure is only logged, and control continues to the default
					// handling below.
					log.e("Error parsing error response " + e);
				}
				// Reached for any status other than 449 and for payloads that are not valid JSON
				// or lack body or status.
				return super.onError(response);
			}
		};
	}

	@Override
	protected CodeResponse onPostExecuteRequest(NetworkCommand.Response response) throws NetworkCommand.ApiException {
		return parseResponse(response);
	}

	// Reads email, body and last_modified; non-JSON text or a missing key raises JSONException,
	// which is rethrown as ApiException so the caller sees a failed request instead of a partial
	// result.
	protected CodeResponse parseResponse(NetworkCommand.Response response) throws NetworkCommand.ApiException {
		try {
			JSONObject jsonObject = new JSONObject(response.getString());
			return new CodeResponse(
					jsonObject.getString(Params.PARAM_KEY_EMAIL),
					jsonObject.getString("body"),
					jsonObject.getLong("last_modified")
			);
		} catch (JSONException e) {
			throw new NetworkCommand.ApiException(e);
		}
	}

	@Keep
	public static class Params {
		private static final String JSON_KEY_CAPCHA = "capcha";
		private static final String JSON_KEY_ID = "id";
		private static final String JSON_KEY_VALUE = "value";
		private static final String PARAM_KEY_REG_TOKEN = "reg_token";
		private static final String PARAM_KEY_EMAIL = "email";
		private static final String PARAM_KEY_COOKIE = "Cookie";

		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_REG_TOKEN, encoded = true, valueGetter = "getRegToken")
		private String mRegToken;
		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_EMAIL)
		private final String mEmail;
		/**
		 * The header carries the raw captcha key, with no mrcu= prefix as CheckCaptchaCmd adds.
		 */
		@HttpParam(method = ParamLocation.HEADER_SET, name = PARAM_KEY_COOKIE)
		private final String mCookie;

		private final AccountData mAccountData;
		private final String mId;
		private final String mCapcha;
		private final String mCode;

		/**
		 * Every value is captured here, so the request reflects the account data as it was at
		 * construction.
		 */
		public Params(AccountData accountData, String capcha, String code) {
			mAccountData = accountData;
			mId = mAccountData.getRegCode();
			mCapcha = capcha;
			mCode = code;
			mEmail = mAccountData.getEmail();
			mCookie = mAccountData.getCaptchaKey();
		}

		/**
		 * Produces for example {"id":"<reg code>","capcha":"<captcha>","value":"<code>"}; returns
		 * null on JSONException.
		 */
		public String getRegToken() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JSON_KEY_ID, mId);
				jsonObject.put(JSON_KEY_CAPCHA, mCapcha);
				jsonObject.put(JSON_KEY_VALUE, mCode);
				return jsonObject.toString();
			} catch (JSONException e) {
				return null;
			}
		}
	}

	// Immutable result of a successful confirm call, filled by parseResponse.
	public static class CodeResponse {
		private final String email;
		private final String body;
		private final long lastModified;

		public CodeResponse(String email, String body, long lastModified) {
			this.email = email;
			this.body = body;
			this.lastModified = lastModified;
		}
	}
}
