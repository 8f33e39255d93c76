/*
 * Sends an Outlook agent request using only the token and client id, with null passed as the
 * client secret.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;

public class OutlookOauthSendAgentRequest extends OAuthSendAgentRequest {

    public OutlookOauthSendAgentRequest(Context context, ApiEnvironment provider, String token, String clientId) {
        super(context, provider, token, clientId, null);
    }
}
