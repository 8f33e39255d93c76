/*
 * Turns incoming GCM messages into one system notification and reports its lifecycle to the
 * notification server and the analytics trackers. onMessageReceived reads the "notification" JSON
 * for an id and tag. It shows a notification only when the app has been inactive for over eight
 * hours and the local hour is 8 to 22, unless "skip_check" is present. ImageDownloadTask fetches
 * the icon in the background, and buildAndShow posts the notification and registers
 * dismissReceiver so that a swipe-away is reported once per id. Message values pass from
 * onMessageReceived to the task through the service fields, and the bitmap passes back through
 * image.
 */
package ru.pelraro.amigo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.URLUtil;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import ru.pelraro.amigo.MainActivity;
import ru.pelraro.amigo.R;
import ru.pelraro.tapped.prefs.MainPreferences;
import ru.pelraro.tapped.retrofit.SiliconeNotificationServer;
import ru.pelraro.tapped.retrofit.model.GCMNotificationInfo;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.DebugLog;

public class MyGcmListenerService extends GcmListenerService {

    private NotificationManager notificationManager;
    /**
     * Set from each message that passes the checks; ImageDownloadTask copies text and clickUrl
     * when it is created.
     */
    private String text;
    private String iconUrl;
    private String type;
    private String clickUrl;
    /**
     * Written by ImageDownloadTask just before buildAndShow reads it; null when the download
     * failed.
     */
    private Bitmap image = null;
    private static final String CHANNEL_ID = "notifications";

    /**
     * Static, so a dismissal of the same id is reported once even across service instances in one
     * process.
     */
    private static String lastNotifyId = null;

    private final BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String id = intent.getStringExtra("id");
            // A repeat broadcast with the id already reported skips the server call and the
            // analytics.
            if (lastNotifyId == null || !lastNotifyId.equals(id)) {
                lastNotifyId = id;
                final String tag = intent.getStringExtra("tag");
                final String notifRegId = AppPreferences.getInstance().getNotifRegId();
                SiliconeNotificationServer.getInstance().actionNotificationActivity(notifRegId, id, tag, "dismissed", new SiliconeNotificationServer.Callback() {
                    @Override
                    public void onError(Object o) {
                        onNotSent((String) o);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onSent((String) o);
                    }

                    public void onSent(String value) {
                        Log.d("GcmIntentService", "DISMISSED SENT");
                    }

                    public void onNotSent(String value) {
                        Log.d("GcmIntentService", "DISMISSED NOT SENT");
                    }
                });

                AnalyticsTracker.getInstance().sendGaNotifDismiss(tag);
                AnalyticsTracker.getInstance().sendFlurryNotifDismiss(tag);
            }
            // The receiver removes itself after every broadcast, so buildAndShow registers it anew
            // for each notification.
            MyGcmListenerService.this.unregisterReceiver(this);
        }
    };

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // An empty bundle is ignored, with no analytics.
        if (!data.isEmpty()) {
            String skipCheckData = data.getString("skip_check");
            String silentMode = data.getString("silent_mode");
            String jsonNotifInfo = data.getString("notification");

            // With no "notification" string, Gson returns null and id and tag stay null below.
            GCMNotificationInfo notificationInfo = new GsonBuilder().create().fromJson(jsonNotifInfo, GCMNotificationInfo.class);

            String id = null;
            String tag = null;
            if (notificationInfo != null) {
                id = notificationInfo.id;
                tag = notificationInfo.tag;
            }

            AnalyticsTracker.getInstance().sendGaNotifReceived(tag);
            AnalyticsTracker.getInstance().sendFlurryNotifReceived(tag);

            // check app is active
            long lastActivityTime = MainPreferences.getInstance().getAppOnline();
            long currentTime = System.currentTimeMillis();
            // Eight hours in milliseconds, 28,800,000. Example: last online at 09:00 and a message
            // at 18:00 is 9 hours later, so the hour check runs.
            long period = 60 * 60 * 8 * 1000;
            // The presence of "skip_check", with any value, bypasses both the activity check and
            // the hour check.
            if (skipCheckData != null || currentTime - lastActivityTime > period) {
                // check time is suitable
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);

                // Inclusive bounds: any minute of 22:xx passes, but 23:00 doesn't, and then the
                // message is dropped without a report.
                if (skipCheckData != null || hour >= 8 && hour <= 22) {
                    clickUrl = data.getString("url");
                    iconUrl = data.getString("icon");
                    text = data.getString("text");
                    type = data.getString("type");

                    type = type != null ? type : "0";

                    final String notifRegId = AppPreferences.getInstance().getNotifRegId();
                    // The "received" report needs a registration id; the notification is shown
                    // either way.
                    if (notifRegId != null) {
                        SiliconeNotificationServer.getInstance().actionNotificationActivity(notifRegId, id, tag, "received", new SiliconeNotificationServer.Callback() {
                            @Override
                            public void onError(Object o) {
                                onNotSent((String) o);
                            }

                            @Override
                            public void onSuccess(Object o) {
                                onSent((String) o);
                            }

                            public void onSent(String value) {
                                Log.d("GcmIntentService", "RECEIVED SENT");
                            }

                            public void onNotSent(String value) {
                                Log.d("GcmIntentService", "RECEIVED NOT SENT");
                            }
                        });
                    }

                    // The notification is shown only after the icon download ends, whether or not
                    // it succeeds.
                    new ImageDownloadTask(iconUrl, id, tag, silentMode).execute();
                }
            } else {
                AnalyticsTracker.getInstance().sendGaNotifAppActive(tag);
                AnalyticsTracker.getInstance().sendFlurryNotifAppActive(tag);
            }
            DebugLog.debugLog("GcmIntentService", "Received: " + data.toString());
        }
    }

    /**
     * Downloads the icon into image, then shows the notification.
     */
    class ImageDownloadTask extends AsyncTask {

        private String imageUrl;
        private String notifyId;
        private String notifyTag;
        private String silentMode;
        /**
         * Copied from the service when the task is built, so a later message that changes the
         * service fields doesn't change this notification.
         */
        private String text = MyGcmListenerService.this.text;
        private String clickUrl = MyGcmListenerService.this.clickUrl;

        private ImageDownloadTask(String imageUrl, String notifyId, String notifyTag, String silentMode) {
            this.imageUrl = imageUrl;
            this.notifyId = notifyId;
            this.notifyTag = notifyTag;
            this.silentMode = silentMode;
        }

        @Override
        protected void onPostExecute(Object o) {
            image = (Bitmap) o;
            buildAndShow(text, imageUrl, clickUrl, notifyId, notifyTag, silentMode);
        }

        @Override
        protected Object doInBackground(Object... params) {
            DebugLog.debugLog("GcmIntentService", "ImgDownload");
            try {
                // A null or malformed URL throws here; the catch returns null and the notification
                // is shown without a large icon.
                URL url = new URL(imageUrl);
                URLConnection conn = url.openConnection();
                InputStream inputStream = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reads the shared image field, so it relies on ImageDownloadTask having stored this message's
     * bitmap just before the call.
     */
    private void buildAndShow(String text, String iconUrl, String clickUrl, String notifyId, String notifyTag, String silentMode) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = createIntent(clickUrl, notifyId, notifyTag);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so only
        // the newest click target and extras stay live.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);

        // Any silent_mode value gives lights only; without it, the default notification sound
        // plays.
        if (silentMode != null) {
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        } else {
            mBuilder.setSound(soundUri);
        }

        if (iconUrl != null && image != null) {
            mBuilder.setLargeIcon(image);
        }

        // The delete intent carries the id and tag back to dismissReceiver when the user swipes
        // the notification away.
        Intent deletedIntent = new Intent("NOTIFICATION_DELETED");
        deletedIntent.putExtra("id", notifyId);
        deletedIntent.putExtra("tag", notifyTag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, deletedIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        IntentFilter filter = new IntentFilter("NOTIFICATION_DELETED");
        // From API 33 a receiver registered at run time says whether other apps may reach it
        // (required from targetSdk 34); the deletion broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dismissReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dismissReceiver, filter);
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setDeleteIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= 16) {
            mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        }

        AnalyticsTracker.getInstance().sendGaNotifShow(notifyTag);
        AnalyticsTracker.getInstance().sendFlurryNotifShow(notifyTag);

        Notification notification = mBuilder.build();
        // The support library of this build sets no channel: it is made here and set on the built
        // notification.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, this.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(CHANNEL_ID).build();
        }
        // The fixed id 1 means each new notification replaces the one before.
        notificationManager.notify(1, notification);
    }

    /**
     * http and https links open in an outside viewer in a new task. Any other non-null link goes
     * to MainActivity as the intent data, and null opens MainActivity plainly. The notification
     * extras are added in every case.
     */
    public Intent createIntent(String clickUrl, String notifyId, String notifyTag) {
        Intent intent = new Intent(this, MainActivity.class);
        if (clickUrl != null && (URLUtil.isHttpUrl(clickUrl) || URLUtil.isHttpsUrl(clickUrl))) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(clickUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (clickUrl != null) {
            intent.setData(Uri.parse(clickUrl));
        }

        intent.putExtra("from_notification", true);
        intent.putExtra("notify_id", notifyId);
        intent.putExtra("notify_tag", notifyTag);

        Log.d("notify_status", "put to intent" + " (" + notifyId + "; " + notifyTag + ")");

        return intent;
    }
}
