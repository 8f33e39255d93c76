/*
 * Looks up whether an email/user exists and which alternative addresses are offered, by POSTing to
 * api/v1/user/exists/{phone} on the host configured under the "registration" preference alias. On
 * success parseResponse builds an AltEmailResult, adding the domain from the request params. Error
 * responses go through AltEmailDelegate, which relies on the inherited status mapping and uses
 * parseErrors for bad requests. AltEmailParams carries the optional auth token and the phone URL
 * value.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.amigo.R;
import ru.pelraro.registration.request.NameBirthdayParams;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@ApiPath(segments = {"api", "v1", "user", "exists", "{phone}"})
@LogConfig(logLevel = Level.V, logTag = "GetAltEmailByNameCmd")
public class GetAltEmailByNameCommand<P extends GetAltEmailByNameCommand.AltEmailParams> extends BasePostRequest {
    private static final Log log = Log.getLog(GetAltEmailByNameCommand.class);

    @Override
    protected Object onPostExecuteRequest(Response response) throws ApiException {
        return parseResponse(response);
    }

    @Override
    protected ResponseProcessor getResponseProcessor(Response response, ApiService.ApiDelegateFactory callback, ResponseDelegate delegate) {
        // An anonymous subclass with no overrides, so it behaves exactly like
        // StandardResponseProcessor.
        return new StandardResponseProcessor(response, delegate) {
        };
    }

    // Scheme and host come from preferences when set; otherwise they come from the registration
    // resource strings.
    public GetAltEmailByNameCommand(Context context, P aParams) {
        super(
                context,
                aParams,
                new PreferenceHostProvider(context, "registration",
                        R.string.registration_default_scheme,
                        R.string.registration_default_host));
    }

    @Override
    protected ResponseDelegate getCustomDelegate() {
        return new AltEmailDelegate();
    }

    // Expects top-level "email" and "body" fields, where "body" is itself JSON text holding
    // "alternatives" and optionally "exists". A missing "exists" gives false. Any other missing
    // field or malformed JSON becomes an ApiException. The domain comes from the request
    // params, not from the response.
    protected AltEmailResult parseResponse(Response response) throws ApiException {
        try {
            JSONObject jsonObject = new JSONObject(response.getString());
            String body = jsonObject.getString("body");
            String email = jsonObject.getString("email");
            JSONObject bodyJSON = new JSONObject(body);

            List<String> alternatives = new ArrayList<>();
            JSONArray alternativesJSON = bodyJSON.getJSONArray("alternatives");
            for (int i = 0; i < alternativesJSON.length(); i++) {
                alternatives.add(alternativesJSON.getString(i));
            }
            boolean exists = bodyJSON.optBoolean("exists");
            return new AltEmailResult(
                    exists,
                    email,
                    ((AltEmailParams) getParams()).getDomain(),
                    alternatives);
        } catch (JSONException e) {
            log.e("Error parsing response " + e);
            throw new ApiException(e);
        }
    }

    // Differs from the registration parser: "required" must match exactly, an invalid field's
    // value is the key plus the INVALID_END suffix, and the list is not sorted. Example:
    // {"name.first":{"error":"invalid"}} gives INVALID with "name.first" followed by that suffix.
    protected List<ErrorValue> parseErrors(String body) throws JSONException {
        List<ErrorValue> errors = new ArrayList<ErrorValue>();
        JSONObject errObj = new JSONObject(body);
        Iterator<String> keys = errObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (errObj.get(key) instanceof JSONObject) {
                JSONObject jsonError = (JSONObject) errObj.get(key);
                if (jsonError.getString("error").equals("required")) {
                    errors.add(new ErrorValue(ErrorCode.REQUIRED, key));
                } else if (jsonError.getString("error").equals("invalid")) {
                    errors.add(new ErrorValue(ErrorCode.INVALID, key + ErrorCode.INVALID_END.getValue()));
                }
            }
        }
        return errors;
    }

    // The phone field fills the {phone} path segment as a URL parameter. It is empty without a
    // token and becomes the literal text "phone" when a token is given. The domain is not sent; it
    // is only kept for the result.
    static public class AltEmailParams extends NameBirthdayParams {

        @HttpParam(name = "auth_token", method = ParamLocation.POST)
        private final String authToken;

        @HttpParam(name = "phone", method = ParamLocation.URL)
        private String phone = "";

        private final String domain;

        public AltEmailParams(AccountData accountData, String auth_token) {
            super(accountData);
            this.authToken = auth_token;

            if (authToken != null) {
                this.phone = "phone";
            }
            this.domain = accountData.getDomain();
        }

        public String getDomain() {
            return domain;
        }
    }

    // Holds the alternatives list passed in, without a copy.
    public static class AltEmailResult {
        private final List<String> alternatives;
        private final String email;
        private final String domain;
        private final boolean exists;

        public AltEmailResult(boolean exists, String email, String domain, List<String> alternatives) {
            this.exists = exists;
            this.email = email;
            this.domain = domain;
            this.alternatives = alternatives;
        }

        public List<String> getAlternatives() {
            return alternatives;
        }

        public String getEmail() {
            return email;
        }

        public String getDomain() {
            return domain;
        }

        public boolean isExists() {
            return exists;
        }
    }

    public class AltEmailDelegate extends BasePostRequest<P, AltEmailResult>.DefaultDelegate {

        @Override
        protected String getResponseStatusImpl(String result) {
            // Malformed JSON or a missing "status" prints the stack trace and returns "-1".
            String statstr = "-1";
            try {
                JSONObject json = new JSONObject(result);
                statstr = json.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return statstr;
        }

        @Override
        protected ApiResult<?> onBadRequest(JSONObject jsonObject) {
            ApiResult.ValueHolderResult errorResult;
            try {
                String statusBody = jsonObject.getString("body");

                errorResult = new ApiResult.ValueResult(parseErrors(statusBody));
            } catch (JSONException e) {
                errorResult = new ApiResult.ValueHolderResult();
            }
            return errorResult;
        }

        @Override
        protected ApiResult<?> onFolderAccessDenied() {
            return new ApiResult.ValueHolderResult();
        }

    }
}
