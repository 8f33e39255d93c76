package ru.pelraro.tapped.retrofit.model;

import unnamed.JsonName;

public class GlobalSettingsResponse extends BaseResponse {
   @JsonName("oauth_url")
    private OAuthUrls oauthUrl;

    /**
     * Each getter reads one field of the nested oauth_url object.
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
