/*
 * Runs an OAuthSendAgentCommand, built from the token and client credentials, as an
 * AuthorizeRequest.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

import unnamed.ApiEnvironment;

@LogConfig(logLevel = Level.V, logTag = "OAuthSendAgentRequest")
public class OAuthSendAgentRequest extends AuthorizeRequest<OAuthSendAgentCommand> {

    public OAuthSendAgentRequest(Context context, ApiEnvironment provider, String token, String clientId, String clientSecret) {
        // The command takes the token last, after the client id and secret.
        super(context, new OAuthSendAgentCommand(context, provider, clientId, clientSecret, token));
    }
}
