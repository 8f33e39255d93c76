// Stand-in for Google Play services' GooglePlayServicesRepairableException: thrown when Play
// services need an update (the stand-ins here never throw it; callers catch it).
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
        super(msg);
    }
}
