/*
 * Passes the email, auth type and refresh token unchanged to OAuthSendAgentRequest along with the
 * caller's host provider; this subclass adds only its own verbose log tag.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;

@LogConfig(logLevel = Level.V, logTag = "GoogleOauth2SendAgentRequest")
public class GoogleOauth2SendAgentRequest extends OAuthSendAgentRequest {
    public GoogleOauth2SendAgentRequest(Context context, ApiEnvironment hostProvider, String email,
                                        String authType, String refreshToken) {
        super(context, hostProvider, email, authType, refreshToken);
    }
}
