package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.HostProvider;

public class OutlookOauthSendAgentRequest extends OAuthSendAgentRequest {

    public OutlookOauthSendAgentRequest(Context context, HostProvider provider, String token, String clientId) {
        // No client secret is passed; the command gets null.
        super(context, provider, token, clientId, null);
    }
}
