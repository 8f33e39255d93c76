/*
 * Registers the device for push messages using a Google Play services InstanceID token, reports
 * the token to a notification server and logs the user in there. registerIfNeeded chooses among
 * three steps based on stored preferences. It fetches a new token in the background when none is
 * stored, the app version changed or the gcm-initialized flag is set. Otherwise it resends the
 * token if the last send did not finish, or else sends the user-hash login if that is still
 * pending. A fresh token is stored with the current version code and then sent. A successful send
 * reports the app as online and calls loginToServer. The eagerly created singleton keeps the
 * current token in registrationId for these callbacks.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import ru.pelraro.amigo.util.ThisApplication;
import ru.pelraro.tapped.retrofit.SiliconeNotificationServer;

public class PushRegistrar {

    private static PushRegistrar instance = new PushRegistrar();
    String registrationId;
    /**
     * Passed to getToken as the authorized entity for the token.
     */
    String senderId = "YOUR_GCM_SENDER_ID";

    public static PushRegistrar getInstance() {
        return instance;
    }

    /**
     * Nothing happens without Play services. For example, a stored token with an unchanged
     * version, the gcm flag false and the sent flag false leads only to sendRegistrationToBackend.
     */
    public void registerIfNeeded() {
        if (isPlayServicesAvailable()) {
            registrationId = getRegistrationId();
            if (registrationId == null || registrationId.equals("")
                    || hasAppVersionChanged()
                    || AppPreferences.getInstance().isGcmInitialized()) {
                registerInBackground();
            } else {
                if (!isRegistrationSent()) {
                    sendRegistrationToBackend();
                } else {
                    if (!AppPreferences.getInstance().isUserHashSent()) {
                        loginToServer(registrationId);
                    }
                }
            }
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other status, including one the user
     * could resolve, skips registration.
     */
    private boolean isPlayServicesAvailable() {
        // проверяем наличие Google Play Services
        return !(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ThisApplication.appContext) != ConnectionResult.SUCCESS);
    }

    /**
     * sendRegistrationToBackend clears this flag before sending and sets it on success. A send
     * that fails or never completes therefore leaves it false, and the next registerIfNeeded
     * retries.
     */
    private boolean isRegistrationSent() {
        boolean registered = AppPreferences.getInstance().isSendMailRuNotifEnabled();
        return registered;
    }

    /**
     * Never returns null; a missing id becomes "", which registerIfNeeded treats as having no
     * token.
     */
    public static String getRegistrationId() {
        String registrationId = AppPreferences.getInstance().getNotifRegId();
        if (registrationId == null) {
            DebugLog.debugLog("Notification", "Registration not found.");
            registrationId = "";
        }
        return registrationId;
    }

    /**
     * The stored version comes from storeRegistration, so any install with a different versionCode
     * fetches a new token.
     */
    private static boolean hasAppVersionChanged() {
        boolean versionChanged = false;
        if (AppPreferences.getInstance().getNotifAppVersion() != getAppVersionCode()) {
            DebugLog.debugLog("Notification", "App version changed.");
            versionChanged = true;
        }
        return versionChanged;
    }

    /**
     * getToken blocks, so the fetch, the storing and the send all run in doInBackground.
     * onRegistered on the main thread is an empty hook.
     */
    private void registerInBackground() {
        DebugLog.debugLog("Notification", "registerInBackground");
        new AsyncTask<Void, Void, String>() {
            protected String register(Void... params) {
                String msg = "";
                try {
                    InstanceID instanceID = InstanceID.getInstance(ThisApplication.appContext);
                    registrationId = instanceID.getToken(senderId,
                            "GCM", null);
                    if (registrationId != null) {
                        // Clears the flag that forces re-registration in registerIfNeeded.
                        AppPreferences.getInstance().setGcmInitialized(false);
                        String oldRegId = AppPreferences.getInstance().getNotifRegId();
                        // The previous id is kept only when the token actually changed, and it is
                        // passed as oldRegId to the server in sendRegistrationToBackend. An
                        // unchanged or first token clears it.
                        if (oldRegId != null && !oldRegId.equals(registrationId)) {
                            AppPreferences.getInstance().setOldNotifRegId(oldRegId);
                        } else {
                            AppPreferences.getInstance().setOldNotifRegId(null);
                        }
                        // Storing before sending means a failed send still leaves the token saved,
                        // so the next call takes the resend branch instead of fetching again.
                        storeRegistration(registrationId);
                        sendRegistrationToBackend();
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected String doInBackground(Void... params) {
                return register(params);
            }

            protected void onRegistered(String msg) {
            }

            @Override
            protected void onPostExecute(String msg) {
                onRegistered(msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Uses the token held in registrationId. A failed register does nothing further, because the
     * failure handler is empty, and the sent flag stays false.
     */
    private void sendRegistrationToBackend() {
        DebugLog.debugLog("Notification", "sendRegistrationIdToBackend");
        AppPreferences.getInstance().setSendMailRuNotifEnabled(false);
        String oldRegId = AppPreferences.getInstance().getOldNotifRegId();
        SiliconeNotificationServer.getInstance().register(registrationId, oldRegId, DeviceInfo.getDeviceHash(ThisApplication.context), new SiliconeNotificationServer.Callback<String>() {
            @Override
            public void onError(String error) {
                onFailed(error);
            }

            @Override
            public void onSuccess(String response) {
                onRegistered(response);
            }

            public void onRegistered(String result) {
                AppPreferences.getInstance().setSendMailRuNotifEnabled(true);
                // The "online" report only logs its outcome and does not change any flag.
                // loginToServer is called right after this call, not from its callback.
                SiliconeNotificationServer.getInstance().actionAppActivity(registrationId, "online", new SiliconeNotificationServer.Callback<String>() {
                    @Override
                    public void onError(String error) {
                        onFailed(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        onSent(response);
                    }

                    public void onSent(String result) {
                        Log.d("Notification", "ONLINE SENT");
                    }

                    public void onFailed(String result) {
                        Log.d("Notification", "ONLINE NOT SENT");
                    }
                });
                loginToServer(registrationId);
            }

            public void onFailed(String result) {
            }
        });
    }

    /**
     * Does nothing without a stored user hash. Success sets the user-hash-sent flag so
     * registerIfNeeded stops calling this method; failure only logs, so the login is retried on
     * the next registerIfNeeded.
     */
    public static void loginToServer(String registrationId) {
        // логинимся по userhash
        String userHash = AppPreferences.getInstance().getRecommendsUserHash();
        if (userHash != null) {
            SiliconeNotificationServer.getInstance().login(registrationId, DeviceInfo.getDeviceHash(ThisApplication.context), userHash, new SiliconeNotificationServer.Callback<String>() {
                @Override
                public void onError(String error) {
                    onFailed(error);
                }

                @Override
                public void onSuccess(String response) {
                    onSent(response);
                }

                public void onSent(String result) {
                    AppPreferences.getInstance().setUserHashSent(true);
                    Log.d("Notification", "LOGIN SENT");
                }

                public void onFailed(String result) {
                    Log.d("Notification", "LOGIN NOT SENT");
                }
            });
        }
    }

    /**
     * A NameNotFoundException for the app's own package is rethrown as a RuntimeException.
     */
    private static int getAppVersionCode() {
        Context context = ThisApplication.appContext;
        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
        return versionCode;
    }

    /**
     * Saves the token and the version code together, which is what hasAppVersionChanged later
     * compares.
     */
    private void storeRegistration(String regId) {
        int versionCode = getAppVersionCode();
        AppPreferences.getInstance().setNotifRegId(regId);
        AppPreferences.getInstance().setNotifAppVersion(versionCode);
    }

}
