/*
 * Runs a foreground service that shows a floating chat-head icon over other apps, built through
 * ChatHeadManager on the first start command only. Tapping the icon opens MainActivity with a
 * TEXT_SEARCH marker, and the manager's action writes the stored offset through HeadControl. Its
 * finish callback stops the service, and onDestroy then removes the views. The static helpers
 * start the service only when overlay drawing is allowed; otherwise they send the user to the
 * system overlay-permission screen under request code 101, and onPermissionResult uses that result
 * to retry.
 */
package ru.pelraro.amigo;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsTracker;
import unnamed.AppPreferences;
import unnamed.ChatHeadListener;
import unnamed.ChatHeadManager;

public class ChatHeadService extends Service implements ChatHeadListener {
    private ChatHeadManager chatHead;
    private IBinder binder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find chatHead set and keep START_STICKY without building a second
        // head; only the first one returns START_REDELIVER_INTENT.
        int returnValue = START_STICKY;

        if (chatHead != null) {
            returnValue = START_STICKY;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            // binder exists only after the first start command, so onBind returns null before
            // that.
            binder = new ServiceBinder(this);

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            ImageView imageView = (ImageView) layoutInflater.inflate(R.layout.view_chat_head, null, false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("123", "123123123");

                    AnalyticsTracker.getInstance().sendGaFloatieOpen();

                    // NEW_TASK is required to start an activity from a service context, and
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // another; the extra and the data URI both carry TEXT_SEARCH.
                    Intent intent = new Intent(ChatHeadService.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("element", "TEXT_SEARCH");
                    intent.setData(Uri.parse("TEXT_SEARCH"));
                    startActivity(intent);
                }
            });

            chatHead = new ChatHeadManager(this, this);
            chatHead.setActionListener(new ChatHeadManager.ActionListener() {
                @Override
                public void onAction() {
                    // Writes 0, which makes both isOffsetNegative and isOffsetPositive return
                    // false.
                    HeadControl.setOffsetDown();
                }
            });
            chatHead.setDockToEdge(true);
            chatHead.setDockedDrawable(R.drawable.ic_left_side_bubble);
            ChatHeadManager.Options properties = new ChatHeadManager.Options();
            properties.shapeRatio = 1.4142F;
            properties.margin = ChatHeadManager.dpToPx(30);
            chatHead.addView(imageView, properties);

            AnalyticsTracker.getInstance().sendGaFloatieEnable();

            // Promotes the service to the foreground with the ongoing notification built by
            // createForegroundNotification.
            startForeground(9083150, createForegroundNotification());
            returnValue = START_REDELIVER_INTENT;
        }

        return returnValue;
    }

    @Override
    public void onDestroy() {
        // The views are removed before the base teardown, so the overlay does not outlive the
        // service.
        removeChatHead();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onFinish() {
        stopSelf();
    }

    /**
     * The null check makes repeated calls harmless, and clearing the field lets a later start
     * command build a new head.
     */
    private void removeChatHead() {
        if (chatHead != null) {
            chatHead.removeAllViews();
            chatHead = null;
        }
    }

    /**
     * Builds a minimum-priority ongoing notification whose tap opens MainActivity.
     * FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
     * stops receivers from altering it.
     */
    private Notification createForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_stat_rnews_logo_outline);
        builder.setContentTitle((CharSequence) getString(R.string.app_name));
        builder.setContentText(getString(R.string.tap_to_hide));
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory("service");
        builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    /**
     * Refers to the service only through a WeakReference, so a client that keeps the binder does
     * not keep the service object reachable.
     */
    public static class ServiceBinder extends Binder {
        private final WeakReference<ChatHeadService> serviceRef;

        ServiceBinder(ChatHeadService service) {
            serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * Static access to the stored chat head offset.
     */
    public static class HeadControl {
        /**
         * Tests the sign of the stored floating-widget value; zero makes both this and
         * isOffsetPositive false.
         */
        public static boolean isOffsetNegative() {
            return AppPreferences.getInstance().getFloatingWidgetEnabled() < 0;
        }

        public static boolean isOffsetPositive() {
            return AppPreferences.getInstance().getFloatingWidgetEnabled() > 0;
        }

        public static void setOffsetUp() {
            AppPreferences.getInstance().setFloatingWidgetEnabled(1);
        }

        public static void setOffsetDown() {
            AppPreferences.getInstance().setFloatingWidgetEnabled(0);
        }
    }

    /**
     * Starts the service at once when overlays are allowed. Otherwise it opens this package's
     * overlay settings page for a result with code 101, which the activity should pass to
     * onPermissionResult.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (!startServiceIfPermitted(activity)) {
            Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(overlaySettings, 101);
        }
    }

    private static boolean startServiceIfPermitted(Context context) {
        boolean permitted = false;
        // Up to API 22 the overlay permission is granted at install, so the service starts without
        // asking; from API 23 Settings.canDrawOverlays decides.
        if (Build.VERSION.SDK_INT <= 22) {
            permitted = true;
            context.startService(new Intent(context, ChatHeadService.class));
        } else {
            if (Settings.canDrawOverlays(context)) {
                permitted = true;
                context.startService(new Intent(context, ChatHeadService.class));
            }
        }
        return permitted;
    }

    /**
     * Returns true only for request code 101, after retrying the start, which succeeds only if the
     * user has now allowed overlay drawing; other codes are left to the caller.
     */
    public static boolean onPermissionResult(Activity activity, int requestCode) {
        boolean handled = false;
        if (requestCode == 101) {
            handled = true;
            if (!startServiceIfPermitted(activity)) {
            }
        }
        return handled;
    }
}
