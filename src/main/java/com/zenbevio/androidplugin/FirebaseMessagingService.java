/*
 * Extends the SDK's FCM messaging service so that push notifications use the SDK's app-name string
 * as their title and the app icon. Each new FCM token is also handed to AppsFlyer for uninstall
 * tracking.
 */
package com.zenbevio.androidplugin;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.syvitia.sdk.misc.R;
import com.syvitia.sdk.push.IGGFCMMessagingService;
import com.syvitia.sdk.push.IGGPushMessageHandler;

public class FirebaseMessagingService extends IGGFCMMessagingService {
    private static final String TAG = "FirebaseMessagingService";
    @Override
    protected IGGPushMessageHandler getIGGPushMessageHandler() {
        // A new handler object is built on each call, and it reads its strings and resources
        // through this service's application context.
        return new IGGPushMessageHandler(getApplicationContext()) {
            @Override
            protected String notificationTitle() {
                return FirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            protected boolean generateNotification(Context context, String title, String msg, String actionActivity, Class<?> launchActivity) {
                // Passes everything through unchanged to the base implementation.
                return super.generateNotification(context, title, msg, actionActivity, launchActivity);
            }

            @Override
            protected int notificationIcon() {
                return com.syvitia.android.omegalegends.R.mipmap.app_icon;
            }
        };
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Runs after the base handling of the token, so the SDK sees the token first.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

}
