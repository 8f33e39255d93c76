// Stand-in for Google Play services' CommonStatusCodes: the status codes the app and the stand-ins
// use, with Play services' values.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;
}
