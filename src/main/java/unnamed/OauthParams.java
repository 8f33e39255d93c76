package unnamed;

/**
 * One OAuth client: its id and secret, and where its tokens are asked for (the redirect address,
 * the token endpoint, the scopes). The providers build it; the strategies and requests read it.
 */
public class OauthParams {
    private final String mClientId;
    private final String mSecretId;
    private final String mRedirectUri;
    private final String mTokenUrl;
    private final String mScope;

    private OauthParams(Builder builder) {
        mClientId = builder.mClientId;
        mSecretId = builder.mSecretId;
        mRedirectUri = builder.mRedirectUri;
        mTokenUrl = builder.mTokenUrl;
        mScope = builder.mScope;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getSecretId() {
        return mSecretId;
    }

    /**
     * The same secret as getSecretId, under the name the token requests use.
     */
    public String getClientSecret() {
        return mSecretId;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }

    public String getTokenUrl() {
        return mTokenUrl;
    }

    public String getScope() {
        return mScope;
    }

    public static class Builder {
        private String mClientId;
        private String mSecretId;
        private String mRedirectUri;
        private String mTokenUrl;
        private String mScope;

        public Builder clientId(String clientId) {
            mClientId = clientId;
            return this;
        }

        public Builder secretId(String secretId) {
            mSecretId = secretId;
            return this;
        }

        public Builder redirectUri(String redirectUri) {
            mRedirectUri = redirectUri;
            return this;
        }

        public Builder tokenUrl(String tokenUrl) {
            mTokenUrl = tokenUrl;
            return this;
        }

        public Builder scope(String scope) {
            mScope = scope;
            return this;
        }

        public OauthParams build() {
            return new OauthParams(this);
        }
    }
}
