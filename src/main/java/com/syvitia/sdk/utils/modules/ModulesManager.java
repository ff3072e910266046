/*
 * Fans each lifecycle and id-change callback out to a fixed, ordered list of modules, so callers
 * drive them all through one object. The list is built once in the private constructor, and every
 * forwarding method walks it in that order. Each module call is wrapped on its own, so one module
 * throwing an Exception does not keep the rest from being called. onDestroy empties the list
 * afterwards, so later callbacks on the same instance reach no module.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.modules.log.LogModule;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ModulesManager implements Module {

    private static final String TAG = "ModulesManager";

    private static ModulesManager sInstance;

    /**
     * Lazily creates the single manager. Being synchronized, two threads calling at once cannot
     * each build a manager with its own module list.
     */
    public static synchronized ModulesManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new ModulesManager();
        }
        return sInstance;
    }

    /**
     * The registration order here is the order in which every callback below reaches the modules.
     * onDestroy swaps this for an empty list.
     */
    private List<Module> modules = new ArrayList<>();

    private ModulesManager() {
        modules.add(PathModule.getInstance());
        modules.add(LogModule.getInstance());
        modules.add(IGGNotificationMessageCenter.sharedInstance());
        modules.add(IGGServiceURLBuilderManager.sharedInstance());
        modules.add(IGGSessionManager.getInstance());
        modules.add(IGGIdsManager.sharedInstance());
        modules.add(new DeviceIdModule());
        modules.add(EventHub.Companion.sharedInstance());
    }

    @Override
    public void onCreate(Context context) {
        for (Module module : modules) {
            try {
                // Exceptions are caught per module: with three modules where the second throws,
                // the first and third still get onCreate. Errors are not caught and end the loop.
                module.onCreate(context);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    @Override
    public void processAsync() {
        for (Module module : modules) {
            try {
                module.processAsync();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onInitSDKFinish() {
        for (Module module : modules) {
            try {
                module.onInitSDKFinish();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            try {
                module.onDestroy();
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
        // Replacing the list means a second onDestroy, or any callback after it, loops over
        // nothing. sharedInstance keeps returning this same emptied manager.
        modules = new ArrayList<>();
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : modules) {
            try {
                module.onGameIdChange(oldGameId, newGameId);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    @Override
    public void onIGGIdChange(String oldIggId, String newIggId) {
        for (Module module : modules) {
            try {
                module.onIGGIdChange(oldIggId, newIggId);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }
}
