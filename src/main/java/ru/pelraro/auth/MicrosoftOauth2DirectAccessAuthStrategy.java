/*
 * Microsoft OAuth2 strategy that refreshes tokens directly against a fixed Microsoft token
 * endpoint. Each host provider is a new environment pointing at that endpoint; it adds no platform
 * parameters, signs nothing and reports a null user agent. The refresh command pairs such an
 * environment with the refresh token and with the params from the provider of the calling app.
 */
package ru.pelraro.auth;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import ru.pelraro.auth.request.OAuthAccessRefresh;
import ru.pelraro.auth.request.OAuthAccessRefreshMicrosoft;

import unnamed.ApiEnvironment;

public class MicrosoftOauth2DirectAccessAuthStrategy extends MicrosoftO2AuthStrategy {

    public MicrosoftOauth2DirectAccessAuthStrategy(OauthParamsProvider authApi) {
        super(authApi);
    }

    @Override
    protected ApiEnvironment createHostProvider(Context context, Bundle data) {
        return new MicrosoftOAuth2TokenRefreshProvider();
    }

    @Override
    protected OAuthAccessRefresh createAuthRefreshCommand(Context context, MailAccount validAccount, Bundle data, String refreshToken, O2AuthApp authApp) {
        return new OAuthAccessRefreshMicrosoft(context,
                createHostProvider(context, data),
                getOauthParamsProvider(authApp).getParams(validAccount.type, context),
                refreshToken);
    }

    static class MicrosoftOAuth2TokenRefreshProvider implements ApiEnvironment {

        /**
         * getUrlBuilder returns this same builder every time, so anything a caller appends stays
         * on it. createHostProvider creates a new provider per call, which gives each request its
         * own builder.
         */
        private final Uri.Builder builder = new Uri.Builder();

        public MicrosoftOAuth2TokenRefreshProvider(){
            builder.scheme("https").authority("login.live.com");
            builder.appendPath("oauth20_token.srf");
        }

        @Override
        public void getPlatformSpecificParams(Uri.Builder builder) {
            // do nothing
        }

        @Override
        public void sign(Uri.Builder builder, ApiEnvironment.SignatureProvider signatureProvider) {
            // do nothing
        }

        @Override
        public Uri.Builder getUrlBuilder() {
            return builder;
        }

        @Override
        public String getUserAgent() {
            return null;
        }
    }
}
