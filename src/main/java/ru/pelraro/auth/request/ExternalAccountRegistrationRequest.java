package ru.pelraro.auth.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEnvironment;
import unnamed.ApiPath;
import unnamed.BaseRegRequest;
import unnamed.HttpParam;
import unnamed.ParamLocation;

/**
 * Registers an account for an outside mail address (its login and password) under the given
 * names. OK with the registered address; a rejected field comes back as the registration
 * server's field errors.
 */
@ApiPath(segments = {"api", "v1", "user", "doregistration"})
public class ExternalAccountRegistrationRequest extends BaseRegRequest<ExternalAccountRegistrationRequest.Params, String> {

    public ExternalAccountRegistrationRequest(Context context, ApiEnvironment hostProvider, String password, String login,
            String firstName, String lastName, String scheme) {
        super(context, new Params(login, password, firstName, lastName, scheme), hostProvider);
    }

    @Override
    protected String onPostExecuteRequest(Response response) throws ApiException {
        try {
            return new JSONObject(response.getString()).getString("email");
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }

    public static class Params {
        @HttpParam(method = ParamLocation.POST, name = "login")
        private final String mLogin;
        @HttpParam(method = ParamLocation.POST, name = "password")
        private final String mPassword;
        @HttpParam(method = ParamLocation.POST, name = "name.first")
        private final String mFirstName;
        @HttpParam(method = ParamLocation.POST, name = "name.last")
        private final String mLastName;
        @HttpParam(method = ParamLocation.POST, name = "scheme")
        private final String mScheme;

        Params(String login, String password, String firstName, String lastName, String scheme) {
            mLogin = login;
            mPassword = password;
            mFirstName = firstName;
            mLastName = lastName;
            mScheme = scheme;
        }
    }
}
