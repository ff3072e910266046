/*
 * Checks the plug-in's FirebaseMessagingService and the SDK handler it builds on, under
 * Robolectric. A push message must become exactly one notification carrying the app's label and
 * icon. IGGPushMessageHandler used directly keeps the payload's title and opens the activity the
 * payload names. A new FCM token must reach AppsFlyer. Posted notifications are read back from the
 * shadow NotificationManager.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.RemoteMessage;
import com.syvitia.android.omegalegends.R;
import com.syvitia.sdk.push.IGGPushMessageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets a freshly created
     * service.
     */
    private final FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();

    @Test
    public void pushMessageBecomesNotificationWithAppNameAndIcon() {
        service.onMessageReceived(new RemoteMessage(Map.of("msg", "x", "title", "Payload title")));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The payload's own title is expected to be replaced by the app's label, unlike the plain
        // SDK handler in the next test.
        assertEquals("Omega Legends", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("x", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.app_icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void sdkHandlerUsesPayloadTitleAndOpensTheGivenActivity() {
        // Constructed with the service as its Context, so it posts through the same
        // NotificationManager read below.
        new IGGPushMessageHandler(service).handle(Map.of("msg", "y", "title", "Event", "activity", "com.example.Main"));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
        // The tap intent saved in the PendingIntent must name the payload's activity class, which
        // comes from generateNotification's activity-name branch.
        assertEquals("com.example.Main", shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenReachesAppsFlyer() {
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", AppsFlyerLib.getInstance().getUninstallToken());
    }
}
