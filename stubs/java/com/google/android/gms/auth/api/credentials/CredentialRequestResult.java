// Stand-in for Google Play services' CredentialRequestResult (Smart Lock): the status of a request
// and the credential it found.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.Status;

public class CredentialRequestResult {
    private final Status mStatus;
    private final Credential mCredential;

    public CredentialRequestResult(Status status, Credential credential) {
        mStatus = status;
        mCredential = credential;
    }

    public Status getStatus() {
        return mStatus;
    }

    public Credential getCredential() {
        return mCredential;
    }
}
