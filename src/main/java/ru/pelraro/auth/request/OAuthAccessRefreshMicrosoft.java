package ru.pelraro.auth.request;

import android.content.Context;

import unnamed.HostProvider;
import unnamed.OAuthConfig;
import unnamed.ApiPath;

/**
 * This class adds no path segments; requests use only what the host provider builds.
 */
@ApiPath(value = {})
public class OAuthAccessRefreshMicrosoft extends OAuthAccessRefresh {

    public OAuthAccessRefreshMicrosoft(Context context, HostProvider hostProvider,
                                       OAuthConfig config, String refreshToken) {
        super(context, hostProvider, config, refreshToken);
    }
}
