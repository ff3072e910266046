/*
 * Turns one push payload into one posted notification. handle() stores the payload title in a
 * field, then calls generateNotification with the title from notificationTitle(), the message, the
 * optional activity name and the app's launch activity. Subclasses can override
 * notificationTitle() and notificationIcon(), and notificationTitle() only has a value after
 * handle() has set the field. Notification ids come from one static counter, so every notification
 * from any handler gets a new id and none replaces an earlier one. On Android O and later, each
 * post first creates the igg_push channel.
 */
package com.syvitia.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns a push message's data into a notification. The data holds the text under "msg", and may
 * hold a title under "title" and the class name of an activity to open under "activity"; without
 * one, a tap opens the app's launch activity.
 */
public class IGGPushMessageHandler {
    public static final String KEY_MESSAGE = "msg";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ACTIVITY = "activity";
    public static final String CHANNEL_ID = "igg_push";

    /**
     * Static, so shared by all handlers; the first notification gets id 1. incrementAndGet gives
     * concurrent posts distinct ids.
     */
    private static final AtomicInteger notificationId = new AtomicInteger();
    private final Context context;
    /**
     * Title of the payload handled last, or null when that payload had no title.
     */
    private String title;

    public IGGPushMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when no NotificationManager is available. A payload without msg still
     * posts a notification, with null text.
     */
    public boolean handle(Map<String, String> data) {
        title = data.get(KEY_TITLE);
        return generateNotification(context, notificationTitle(), data.get(KEY_MESSAGE), data.get(KEY_ACTIVITY), launchActivity());
    }

    /**
     * The payload's title.
     */
    protected String notificationTitle() {
        return title;
    }

    /**
     * The notification's small icon: the app's icon.
     */
    protected int notificationIcon() {
        return context.getApplicationInfo().icon;
    }

    protected boolean generateNotification(Context context, String title, String msg, String actionActivity, Class<?> launchActivity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager nothing is posted and the caller gets false.
        if (manager == null) {
            return false;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the app's label. Creating it again on each call with the
            // same id is allowed by the platform.
            CharSequence channelName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(notificationIcon())
                .setAutoCancel(true);
        Intent open = null;
        // A non-empty activity name wins over the launch activity, and an empty string counts as
        // absent. setClassName pairs the name with the app's own package, so com.example.Main
        // gives that component, as FirebaseMessagingServiceTest checks.
        if (!TextUtils.isEmpty(actionActivity)) {
            open = new Intent().setClassName(context, actionActivity);
        } else if (launchActivity != null) {
            open = new Intent(context, launchActivity);
        }
        // With neither an activity name nor a launch activity, the notification is posted without
        // any tap action.
        if (open != null) {
            // The intent is started from a non-activity context, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Every PendingIntent here uses request code 0. Intents that differ only in extras
            // would share one PendingIntent, and FLAG_UPDATE_CURRENT would update it.
            // FLAG_IMMUTABLE sets the mutability that newer Android versions require to be stated.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(notificationId.incrementAndGet(), builder.build());
        return true;
    }

    private Class<?> launchActivity() {
        // The launch intent is null when the app has no launcher activity, and the class is then
        // reported as absent. A class name that cannot be loaded also gives null.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
