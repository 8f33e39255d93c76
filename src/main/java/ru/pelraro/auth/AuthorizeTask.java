package ru.pelraro.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import ru.pelraro.auth.request.AuthorizeRequest;
import ru.pelraro.auth.request.GoogleOAuthExchangeAuthTokenRequest;
import ru.pelraro.auth.request.GoogleOauth2SendAgentRequest;
import ru.pelraro.auth.request.HttpsAuthorizeLoginRequest;
import ru.pelraro.auth.request.OutlookOauthSendAgentRequest;
import ru.pelraro.auth.request.ProgressLoginCmd;
import ru.pelraro.util.log.Log;

import unnamed.ApiEnvironment;
import unnamed.ApiResult;
import unnamed.Command;
import unnamed.OauthParams;

/**
 * Runs the sign-in requests to their end on the calling thread (AccountManager calls the
 * authenticator off the main thread), each in a ProgressLoginCmd, whose steps wait for the server.
 */
public class AuthorizeTask {
    private static final Log LOG = Log.getLog(AuthorizeTask.class);

    public static ApiResult<?> wrapWithProgressAndExecute(Command<?, ?> command, Bundle options) {
        final ProgressLoginCmd progress;
        if (command instanceof ProgressLoginCmd) {
            progress = (ProgressLoginCmd) command;
        } else {
            progress = new ProgressLoginCmd();
            progress.addCommand(command);
        }
        progress.execute();
        return (ApiResult<?>) progress.getResult();
    }

    /**
     * A Google account of the device: its server code from Play services, exchanged at Google for
     * its tokens, whose refresh token goes to the mail server. A refresh token already known (the
     * code) goes there at once. Null when the exchange fails.
     */
    public static AuthorizeRequest googleAuthorize(Context context, ApiEnvironment hostProvider, String login, String code,
                                                   OauthParams params, Bundle options)
            throws GooglePlayServicesAvailabilityException, UserRecoverableAuthException {
        String refreshToken = code;
        if (TextUtils.isEmpty(refreshToken)) {
            final String serverCode;
            try {
                serverCode = GoogleAuthUtil.getToken(context, login,
                        "oauth2:server:client_id:" + params.getClientId() + ":api_scope:" + params.getScope());
            } catch (UserRecoverableAuthException e) {
                throw e;
            } catch (GoogleAuthException | IOException e) {
                LOG.e("No server code from Play services", e);
                return null;
            }
            final ApiResult<?> result = wrapWithProgressAndExecute(new GoogleOAuthExchangeAuthTokenRequest(context, serverCode,
                    params.getClientId(), params.getSecretId()), options);
            if (!(result instanceof ApiResult.NullableResult)) {
                return null;
            }
            refreshToken = ((GoogleOAuthExchangeAuthTokenRequest.Result) result.getData()).getRefreshToken();
        }
        return authGoogleToMail(context, hostProvider, refreshToken, params, options);
    }

    public static AuthorizeRequest authGoogleToMail(Context context, ApiEnvironment hostProvider, String refreshToken,
                                                    OauthParams params, Bundle options) {
        final AuthorizeRequest request = new GoogleOauth2SendAgentRequest(context, hostProvider, refreshToken,
                params.getClientId(), params.getSecretId());
        wrapWithProgressAndExecute(request, options);
        return request;
    }

    public static AuthorizeRequest authOutlookToMail(Context context, ApiEnvironment hostProvider, String refreshToken,
                                                     OauthParams params, Bundle options) {
        final AuthorizeRequest request = new OutlookOauthSendAgentRequest(context, hostProvider, refreshToken, params.getClientId());
        wrapWithProgressAndExecute(request, options);
        return request;
    }

    public static AuthorizeRequest authorizeLogin(Context context, ApiEnvironment hostProvider, String login, String password,
                                                  Bundle options) {
        final AuthorizeRequest request = new HttpsAuthorizeLoginRequest(context, hostProvider, login, password,
                hostProvider.getUserAgent());
        wrapWithProgressAndExecute(request, options);
        return request;
    }
}
