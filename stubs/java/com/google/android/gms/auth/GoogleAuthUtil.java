// Stand-in for Google Play services' GoogleAuthUtil: this host has no Play services to hand out a
// token of the device's Google accounts, so every request asks for them to be installed.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        throw new GooglePlayServicesAvailabilityException("Google Play services are not installed",
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
    }
}
