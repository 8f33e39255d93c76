/*
 * Builds a token-bearing JSON body that reports either a notification status or an app activity
 * status. The two setters exclude each other, since each nulls the other part. toJson uses default
 * Gson, which drops null fields, so only the last part set is written. Both setters return this,
 * so a call can chain straight into toJson.
 */
package ru.pelraro.tapped.retrofit.model;

import com.google.gson.GsonBuilder;

public class SiliconeNotificationAction {
    public static final String NOTIFY_STATUS_RECEIVED = "received";
    public static final String NOTIFY_STATUS_CLICKED = "clicked";
    public static final String NOTIFY_STATUS_DISMISSED = "dismissed";
    public static final String APP_ACTIVITY_ONLINE = "online";

    public class NotifyStatus {
        String id;
        String status;
        String tag;
    }
    public class AppActivity {
        String status;
    }
    String token;
    NotifyStatus notify_status;
    AppActivity app_activity;

    public SiliconeNotificationAction(String token) {
        this.token = token;
    }

    /**
     * With neither setter called, only the token is written.
     */
    public String toJson() {
        return new GsonBuilder().create().toJson(this);
    }

    public SiliconeNotificationAction setNotifyStatus(String id, String tag, String status) {
        notify_status = new NotifyStatus();
        app_activity = null;
        notify_status.id = id;
        notify_status.tag = tag;
        notify_status.status = status;
        return this;
    }

    public SiliconeNotificationAction setAppActivityStatus(String status) {
        notify_status = null;
        app_activity = new AppActivity();
        app_activity.status = status;
        return this;
    }
}
