// Stand-in for Google Play services' GooglePlayServicesAvailabilityException: a plain exception
// saying that Play services must be installed or updated first (the intent opens its store page).
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    public GooglePlayServicesAvailabilityException(String message, Intent intent) {
        super(message, intent);
    }
}
