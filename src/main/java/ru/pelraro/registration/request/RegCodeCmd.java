/*
 * Starts a signup on the api/v1/user/signup path. It adds the user's phone to the common
 * registration parameters that BaseRegRequest.RegParams supplies from the context and account
 * data. The command itself only hands Params to RegServerIdRequest; the phone is serialized when
 * getPhones runs.
 */
package ru.pelraro.registration.request;

import android.content.Context;
import android.support.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountData;
import unnamed.ApiPath;
import unnamed.BaseRegRequest;
import unnamed.HttpParam;
import unnamed.ParamLocation;
import unnamed.RegServerIdRequest;

@ApiPath(segments = { "api", "v1", "user", "signup" })
public class RegCodeCmd extends RegServerIdRequest<RegCodeCmd.Params> {

	public RegCodeCmd(Context context, AccountData accountData) {
		super(context, new Params(context, accountData));
	}

	@Keep
	public static class Params extends BaseRegRequest.RegParams {
		static final String PARAM_KEY_PHONES = "phones";
		private static final String JSON_KEY_MOBILE = "mobile";
		private static final String JSON_KEY_COUNTRY = "country";
		private static final String COUNTRY = "ru";
		private static final boolean MOBILE = true;
		private static final String JSON_KEY_PHONE = "phone";
		private static final String JSON_KEY_VISIBILITY = "visibility";
		private static final String VISIBILITY = "hidden";

		@HttpParam(method = ParamLocation.POST, name = PARAM_KEY_PHONES, encoded = true, valueGetter = "getPhones")
		private String mPhones;

		private final AccountData mAccountData;

		public Params(Context context, AccountData accountData) {
			// The superclass receives the same AccountData, and this class keeps its own reference
			// for getPhones.
			super(context, accountData);
			mAccountData = accountData;
		}

		/**
		 * Always returns an array holding one object with phone, visibility hidden, country ru and
		 * mobile true, whatever the number is. If a put fails, the error is printed and the partly
		 * filled object is still placed in the array.
		 */
		public String getPhones() {
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(JSON_KEY_PHONE, mAccountData.getPhone());
				jsonObject.put(JSON_KEY_VISIBILITY, VISIBILITY);
				jsonObject.put(JSON_KEY_COUNTRY, COUNTRY);
				jsonObject.put(JSON_KEY_MOBILE, MOBILE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final JSONArray jsonArray = new JSONArray();

			jsonArray.put(jsonObject);
			return jsonArray.toString();
		}
	}
}
