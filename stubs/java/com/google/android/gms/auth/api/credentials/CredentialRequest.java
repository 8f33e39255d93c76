// Stand-in for Google Play services' CredentialRequest (Smart Lock): which credentials to ask for.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {
    private CredentialRequest() {
    }

    public static class Builder {
        public Builder setSupportsPasswordLogin(boolean supportsPasswordLogin) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
