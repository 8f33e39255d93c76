/*
 * Refreshes an OAuth access token through OAuthAccessRefresh with an empty path-segment list,
 * passing the host provider, config and refresh token unchanged.
 */
package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.ApiEnvironment;
import unnamed.OauthParams;
import unnamed.ApiPath;

@ApiPath(segments = {})
public class OAuthAccessRefreshMicrosoft extends OAuthAccessRefresh {

    public OAuthAccessRefreshMicrosoft(Context context, ApiEnvironment hostProvider,
                                       OauthParams config, String refreshToken) {
        super(context, hostProvider, config, refreshToken);
    }
}
