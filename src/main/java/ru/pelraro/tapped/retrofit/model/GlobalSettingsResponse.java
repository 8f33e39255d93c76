/*
 * Settings reply whose oauth_url object gives one OAuth URL per provider, exposed through three
 * getters.
 */
package ru.pelraro.tapped.retrofit.model;

import com.google.gson.annotations.SerializedName;

public class GlobalSettingsResponse extends BaseResponse {
   @SerializedName("oauth_url")
    private OAuthUrls oauthUrl;

    /**
     * Each getter dereferences oauthUrl, so the reply must contain oauth_url or the call throws
     * NullPointerException.
     */
    public String getMailRuOAuthUrl() {
        return oauthUrl.mail;
    }
    public String getVKOAuthUrl() {
        return oauthUrl.vk;
    }
    public String getOKOAuthUrl() {
        return oauthUrl.ok;
    }
    public class OAuthUrls {
        public String mail;
        public String vk;
        public String ok;
    }
}
