package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;
import unnamed.ApiPath;
import unnamed.HttpParam;
import unnamed.ParamLocation;

/**
 * Signs in to the mail server with a login and password (cgi-bin/auth over https). A login with a
 * second step gets its cookie, tsa, which the second step's page needs; the session cookie, Mpop,
 * is the account's token.
 */
@ApiPath(segments = {"cgi-bin", "auth"})
public class HttpsAuthorizeLoginCommand extends PostRequest<HttpsAuthorizeLoginCommand.Params, HttpsAuthorizeLoginCommand.Result> {

    public HttpsAuthorizeLoginCommand(Context context, Params params, ApiEnvironment hostProvider) {
        super(context, params, hostProvider);
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws ApiException {
        return new Result(extractCookie(getConnection(), "tsa"), extractCookie(getConnection(), "Mpop"));
    }

    public static class Params {
        @HttpParam(method = ParamLocation.POST, name = "Login")
        private final String mLogin;

        @HttpParam(method = ParamLocation.POST, name = "Password")
        private final String mPassword;

        @HttpParam(method = ParamLocation.POST, name = "agent")
        private final String mAgent;

        public Params(String login, String password, String agent) {
            mLogin = login;
            mPassword = password;
            mAgent = agent;
        }
    }

    public static class Result {
        private final String mTsaCookie;
        private final String mMpopCookie;

        public Result(String tsaCookie, String mpopCookie) {
            mTsaCookie = tsaCookie;
            mMpopCookie = mpopCookie;
        }

        public String getMpopCookie() {
            return mMpopCookie;
        }

        public String getTsaCookie() {
            return mTsaCookie;
        }
    }
}
