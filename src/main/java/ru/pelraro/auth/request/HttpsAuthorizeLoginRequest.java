/*
 * Runs HttpsAuthorizeLoginCommand, built from login, password, login agent and hosts, through
 * AuthorizeRequest. After a login that returns data, it stores the returned TSA cookie for
 * MailSecondStepActivity.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import javax.annotation.Nullable;

import ru.pelraro.auth.webview.MailSecondStepActivity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

import unnamed.Command;
import unnamed.ApiResult;
import unnamed.ApiEnvironment;

@LogConfig(logLevel = Level.V, logTag = "HttpsAuthorizeLoginRequest")
public class HttpsAuthorizeLoginRequest extends AuthorizeRequest<HttpsAuthorizeLoginCommand> {

    private static final Log LOG = Log.getLog(HttpsAuthorizeLoginRequest.class);

    public HttpsAuthorizeLoginRequest(Context context, ApiEnvironment hosts, String login, String password, String loginAgent) {
        super(context, new HttpsAuthorizeLoginCommand(context, new HttpsAuthorizeLoginCommand.Params(login, password, loginAgent), hosts));
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command) {
        // The command runs through the base class first; the result is returned unchanged in every
        // case, and only the cookie step depends on it.
        T result = super.onExecuteCommand(command);
        if (command instanceof HttpsAuthorizeLoginCommand) {
            // Any other result type, or a NullableResult with null data, skips the cookie step, so
            // this method does not touch the stored cookie.
            if (result instanceof ApiResult.NullableResult) {
                HttpsAuthorizeLoginCommand.Result authorizeResult = (HttpsAuthorizeLoginCommand.Result) ((ApiResult.NullableResult) result).getData();
                if (authorizeResult != null) {
                    MailSecondStepActivity.setTsaCookie(getAppContext(), authorizeResult.getTsaCookie());
                }
            }
        }
        return result;
    }
}
