/*
 * On an instance token refresh, records that GCM is set up and calls registerIfNeeded on
 * PushRegistrar.
 */
package ru.pelraro.amigo.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import unnamed.AppPreferences;
import unnamed.PushRegistrar;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        AppPreferences.getInstance().setGcmInitialized(true);
        PushRegistrar.getInstance().registerIfNeeded();
    }
}
