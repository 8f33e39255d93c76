/*
 * Turns incoming push messages into a single system notification. onHandleIntent reads url, icon,
 * text and type from the message extras into fields, and for any type other than "1" it starts b
 * with the icon. showStoredNotification builds the notification from those same fields, so they
 * must be set before it runs. createIntent decides what tapping the notification opens. Every
 * handled intent ends by completing the wakeful intent, whether or not anything was shown.
 */
package ru.pelraro.amigo.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.pelraro.amigo.MainActivity;
import ru.pelraro.amigo.R;
import ru.pelraro.amigo.util.d;
import ru.pelraro.amigo.util.o;

public class GcmIntentService extends IntentService {
    /**
     * Used as the large icon only when it is non-null and an icon value was also received; nothing
     * in this class assigns it.
     */
    Bitmap bitmap = null;
    private NotificationManager notificationManager;
    /**
     * These fields are overwritten by each handled message and read back by
     * showStoredNotification, so they always reflect the most recent message.
     */
    private String icon;
    private String url;
    private String type;
    private String text;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Messages with no extras, or with a message type other than a regular GCM message, are
        // ignored, but the wakeful intent is still completed below.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
                url = extras.getString("url");
                icon = extras.getString("icon");
                text = extras.getString("text");
                type = extras.getString("type");

                // A message without a type is handled as type "0".
                if (type == null) {
                    type = "0";
                }

                // Type "1" is accepted but shows nothing; "0" and any unknown value take the same
                // path.
                switch (type) {
                    case "1":
                        break;
                    default:
                    case "0":
                        // loads the icon, then shows the notification
                        new b(this, icon).execute();
                        break;
                }

                d.a("GcmIntentService", "Received: " + extras.toString());
            }
        }

        // Runs on every path, including ignored messages, so the wakeful work started for this
        // intent is always completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Callable from outside the class; shows whatever the last onHandleIntent call stored.
     */
    final void showStoredNotification() {
        showNotification(text, icon, url);
    }

    private void showNotification(String msg, String icon, String url) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass no flags.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, createIntent(url),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(this.getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg);

        if (icon != null && bitmap != null) {
            mBuilder.setLargeIcon(bitmap);
        }

        mBuilder.setContentIntent(pendingIntent);

        // The fixed id 1 means each new notification replaces the one shown before.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * With a null url, a tap opens MainActivity. If o.f accepts the url, a tap fires a generic
     * ACTION_VIEW for it in a new task. Otherwise MainActivity opens with the url as its data.
     */
    public Intent createIntent(String url) {
        Intent intentUri = new Intent(this, MainActivity.class);

        if (url != null && o.f(url)) {
            intentUri = new Intent(Intent.ACTION_VIEW);
            intentUri.setData(Uri.parse(url));
            intentUri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (url != null) {
            intentUri.setData(Uri.parse(url));
        }

        return intentUri;
    }
}
