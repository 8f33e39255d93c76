/*
 * Builds a request to the api/v1/user/signup/confirm path that submits a captcha answer for a
 * pending signup. The constructor wraps AccountData in a Params object whose annotated fields say
 * where each value goes. Email and reg_anketa go in the POST body, htmlencoded=false and
 * client=mobile go in the query, and a Cookie header is set. Two of those values come from named
 * getters rather than fields, so they reflect the account data at the moment the getter runs.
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
@LogConfig(logLevel = Level.V, logTag = "CheckCaptchaCmd")
public class CheckCaptchaCmd extends RegServerCookieRequest<CheckCaptchaCmd.Params> {

	private static final Log log = Log.getLog(CheckCaptchaCmd.class);

	public CheckCaptchaCmd(Context context, AccountData accountData) {
		super(context, new Params(accountData));
	}

	// @Keep stops code shrinking from removing this class and its members, so the annotated fields
	// and getters stay present.
	@Keep
	public static class Params {
		private static final String JSON_KEY_CAPCHA = "capcha";
		private static final String JSON_KEY_ID = "id";
		private static final String PARAM_KEY_EMAIL = "email";
		private static final String PARAM_KEY_REG_ANKETA = "reg_anketa";
		private static final String PARAM_KEY_HTMLENCODED = "htmlencoded";
		private static final String PARAM_KEY_CLIENT = "client";
		private static final String PARAM_KEY_COOKIE = "Cookie";

		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_EMAIL)
		private String mEmail;
		/**
		 * The value is taken from getRegAnketa; this field itself is never assigned.
		 */
		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_REG_ANKETA, encoded = true, valueGetter = "getRegAnketa")
		private String mRegAnketa;
		@HttpParam(method = ParamLocation.GET, name = PARAM_KEY_HTMLENCODED)
		private final boolean mHtmlEncoded = false;
		@HttpParam(method = ParamLocation.GET, name = PARAM_KEY_CLIENT)
		private final String mClient = "mobile";
		@HttpParam(method = ParamLocation.HEADER_SET, name = PARAM_KEY_COOKIE, encoded = true, valueGetter = "getCookie")
		private String mCookie;
		private final AccountData mAccountData;

		public Params(AccountData accountData) {
			mAccountData = accountData;
			// Email is copied once here, so a later change to the account's email is not seen; the
			// token, reg code and captcha key are read on each getter call.
			mEmail = mAccountData.getEmail();
		}

		/**
		 * Puts the account token under capcha and the reg code under id, giving for example
		 * {"capcha":"<token>","id":"<code>"}; returns null if a JSONException is thrown.
		 */
		public String getRegAnketa() {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(JSON_KEY_CAPCHA, mAccountData.getToken());
				jsonObject.put(JSON_KEY_ID, mAccountData.getRegCode());
				return jsonObject.toString();
			} catch (JSONException e) {
				return null;
			}
		}

		/**
		 * Header value is mrcu= followed by the captcha key; a null key yields the text mrcu=null
		 * through string concatenation.
		 */
		public String getCookie() {
			return "mrcu=" + mAccountData.getCaptchaKey();
		}
	}
}
