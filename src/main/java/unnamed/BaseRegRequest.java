/*
 * Base for registration POST requests. It keeps the Context for getContext and sets up three
 * collaborators: a StandardResponseProcessor, DefaultRegDelegate as the response delegate, and a
 * single-request session setter. When the server answers with a bad request, the delegate passes
 * the envelope's "body" text to parseErrors. parseErrors turns each failing field into ErrorValue
 * entries and orders them by getErrorPriority, which follows the form's field order. RegParams
 * collects the account's login, domain, sex and password, plus locale and device JSON, as POST
 * fields.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.auth.request.SingleRequest;
import ru.pelraro.registration.request.NameBirthdayParams;
import ru.pelraro.util.log.Log;

public abstract class BaseRegRequest<P, V> extends BasePostRequest<P, V> {
    private static final Log log = Log.getLog(BaseRegRequest.class);
    private final Context context;

    public BaseRegRequest(Context context, P aParams) {
        super(context, aParams);
        this.context = context;
    }

    public BaseRegRequest(Context context, P aParams, ApiEnvironment hostProvider) {
        super(context, aParams, hostProvider);
        this.context = context;
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response response, ApiService.ApiDelegateFactory callback, ResponseDelegate delegate) {
        return new StandardResponseProcessor(response, delegate);
    }

    @Override
    protected ResponseDelegate getCustomDelegate() {
        return new DefaultRegDelegate();
    }

    @Override
    protected ApiService.RequestSetup getSessionSetter() {
        return new SingleRequest.DefaultSessionSetter();
    }

    /**
     * Only keys whose value is a JSON object are examined; a field object with no "error" string
     * throws JSONException out of this method. One key can add two entries, for example REQUIRED
     * or INVALID plus REACHED_ACCOUNTS, though the exact-match checks below rarely overlap.
     * Example: {"password":{"error":"invalid_weak"},"name.first":{"error":"required_field"}}
     * yields REQUIRED for name.first (startsWith match) and WEAK for password.
     */
    public List<ErrorValue> parseErrors(String body) throws JSONException {
        List<ErrorValue> errors = new ArrayList<ErrorValue>();
        JSONObject errObj = new JSONObject(body);
        Iterator<String> keys = errObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (errObj.get(key) instanceof JSONObject) {
                JSONObject jsonError = (JSONObject) errObj.get(key);
                if (jsonError.getString("error").startsWith("required")) {
                    errors.add(new ErrorValue(ErrorCode.REQUIRED, key));
                } else if (jsonError.getString("error").equals("invalid")) {
                    errors.add(new ErrorValue(ErrorCode.INVALID, key));
                }
                if ((key.equals("phones[0].phone") || key.equals("auth_token") || key.equals("reg_token.id"))
                        && jsonError.getString("error").equals("reached_accounts")) {
                    errors.add(new ErrorValue(ErrorCode.REACHED_ACCOUNTS, key));
                }

                if (key.contains(RegParams.PARAM_KEY_LOGIN) && jsonError.getString("error").equals("exists")) {
                    errors.add(new ErrorValue(ErrorCode.EXISTS, key));
                }
                if (key.equals(RegParams.PARAM_KEY_PASSWORD)) {
                    if (jsonError.getString("error").equals("invalid_only_digits")) {
                        errors.add(new ErrorValue(ErrorCode.DIGISTS, key));
                    } else if (jsonError.getString("error").equals("invalid_as_username")) {
                        errors.add(new ErrorValue(ErrorCode.ASUSERNAME, key));
                    } else if (jsonError.getString("error").equals("invalid_as_secret")) {
                        errors.add(new ErrorValue(ErrorCode.ASSECRET, key));
                    } else if (jsonError.getString("error").equals("invalid_weak")) {
                        errors.add(new ErrorValue(ErrorCode.WEAK, key));
                    } else if (jsonError.getString("error").equals("invalid_like_username")) {
                        errors.add(new ErrorValue(ErrorCode.PASSWORD_LIKE_USERNAME, key));
                    }
                }
            }
        }
        // Collections.sort is stable, so entries of equal priority keep the order in which keys
        // were read. Priorities are small, so the subtraction cannot overflow. Sorting the example
        // above puts name.first (1) before password (4); keys such as "auth_token" have priority 0
        // and come first.
        Collections.sort(errors, new Comparator<ErrorValue>() {
            @Override
            public int compare(ErrorValue o1, ErrorValue o2) {
                return compareByPriority(o1, o2);
            }

            public int compareByPriority(ErrorValue o1, ErrorValue o2) {
                return getErrorPriority(o1.getValue()) - getErrorPriority(o2.getValue());
            }
        });
        return errors;
    }

    // Order of fields in the form: first name, last name, login, password; others first
    public int getErrorPriority(String errorCode) {
        // The argument is the value stored in each ErrorValue, which parseErrors sets to the field
        // key. Login uses contains, so any key holding "login" ranks 3; password needs an exact
        // match.
        if (errorCode.equals("name.first")) {
            return 1;
        }
        if (errorCode.equals("name.last")) {
            return 2;
        }
        if (errorCode.contains(RegParams.PARAM_KEY_LOGIN)) {
            return 3;
        }
        if (errorCode.equals(RegParams.PARAM_KEY_PASSWORD)) {
            return 4;
        }
        return 0;
    }

    public class DefaultRegDelegate extends BaseRegRequest<P, V>.DefaultDelegate {

        /**
         * Falls back to "-1" and logs when the text is not JSON or has no "status".
         */
        @Override
        protected String getResponseStatusImpl(String result) {
            String statstr = "-1";
            try {
                JSONObject json = new JSONObject(result);
                statstr = json.getString("status");
            } catch (JSONException e) {
                log.e("JSON exception while parsing response from server " + e);
            }
            return statstr;
        }

        @Override
        protected ApiResult<?> onBadRequest(JSONObject jsonObject) {
            try {
                String statusBody = jsonObject.getString("body");

                return new ApiResult.ValueHolderResult(parseErrors(statusBody));
            } catch (JSONException e) {
                log.e("Error parsing error response " + e);
                return new ApiResult.ValueHolderResult(jsonObject);
            }
        }

        @Override
        protected ApiResult<?> onFolderAccessDenied() {
            return new ApiResult.ValueHolderResult();
        }

    }

    /**
     * Each annotated field is sent as a POST parameter under its key. The constants are shared
     * with parseErrors and getErrorPriority, so renaming a key changes error matching too.
     */
    public static class RegParams extends NameBirthdayParams {

        static final String PARAM_KEY_LOGIN = "login";
        static final String PARAM_KEY_DOMAIN = "domain";
        static final String PARAM_KEY_SEX = "sex";
        static final String PARAM_KEY_PASSWORD = "password";
        static final String PARAM_KEY_LANG = "lang";
        static final String PARAM_KEY_DEVICE = "device";

        @HttpParam(name = PARAM_KEY_DOMAIN, method = ParamLocation.POST)
        private String mDomain;

        @HttpParam(name = PARAM_KEY_LOGIN, method = ParamLocation.POST)
        private String mLogin;

        @HttpParam(name = PARAM_KEY_SEX, method = ParamLocation.POST)
        private String mSex;

        @HttpParam(name = PARAM_KEY_PASSWORD, method = ParamLocation.POST)
        private String mPassword;

        @HttpParam(name = PARAM_KEY_LANG, method = ParamLocation.POST)
        private String mLang;

        @HttpParam(name = PARAM_KEY_DEVICE, method = ParamLocation.POST)
        private String mDevice;

        /**
         * Language comes from the device locale and device is serialised to JSON at construction;
         * account fields are copied once, so later changes to accountData are not sent.
         */
        public RegParams(Context context, AccountData accountData) {
            super(accountData);
            fillInParams(accountData);
            mLang = DeviceInfo2.getLocaleString(context);
            mDevice = new ExtendedDeviceInfo(context).toJson();
        }

        private void fillInParams(AccountData accountData) {
            mLogin = accountData.getLogin();
            mDomain = accountData.getDomain();
            mSex = getSex(accountData);
            mPassword = accountData.getPassword();
        }

        /**
         * Sex stays null when the account has no gender set.
         */
        private String getSex(AccountData accountData) {
            AccountData.Gender sex = accountData.getGenderValue();
            return sex != null ? sex.getValue() : null;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }
}
