/*
 * Stand-in for AppsFlyer's AppsFlyerLib (the ad-attribution service is not rebuilt here). It keeps
 * the uninstall token that it is given, where a caller can read it, and logs it.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private volatile String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        Log.i("AppsFlyerLib", "uninstall token updated for " + context.getPackageName());
    }

    public String getUninstallToken() {
        return uninstallToken;
    }
}
