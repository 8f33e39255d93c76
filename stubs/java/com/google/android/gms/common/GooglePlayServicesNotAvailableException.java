// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when Play
// services are missing (the stand-ins here never throw it; callers catch it).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
