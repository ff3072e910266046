/*
 * Static logging front end that builds one log entity per call and hands a copy of it to every
 * adapter in sLogBridges. Before init, only an unconditional logcat adapter is installed. The
 * first init replaces the list with QA, logcat, file and logback adapters; later init calls do
 * nothing. The debug-mode flag is only stored and returned here.
 */
package com.syvitia.util;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.util.log.adapter.IGGFileLogAdapter;
import com.syvitia.util.log.adapter.IGGLogAdapter;
import com.syvitia.util.log.adapter.IGGLogbackAdapter;
import com.syvitia.util.log.adapter.IGGLogcatAdapter;
import com.syvitia.util.log.adapter.IGGQALogAdapter;
import com.syvitia.util.log.adapter.IGGUnconditionalLogcatAdapter;
import com.syvitia.util.log.bean.IGGLogEntity;
import com.syvitia.util.log.format.IGGLogcatFormat;
import com.syvitia.util.log.format.IGGQALogFormat;

import java.util.ArrayList;
import java.util.List;

public class LogUtils {

    /**
     * Replaced as a whole by the static block and by init. log walks whichever list is current at
     * the time.
     */
    private static List<IGGLogAdapter> sLogBridges = new ArrayList<IGGLogAdapter>();
    private static boolean sIsDebugMode = false;
    /**
     * Set once init has installed the full adapter list, so further init calls return without
     * building new adapters.
     */
    private static boolean sInit = false;

    static {
        sLogBridges = new ArrayList<>();
        //初始化前只输出到Logcat
        sLogBridges.add(new IGGUnconditionalLogcatAdapter(new IGGLogcatFormat()));
    }

    public static void init(Context context) {
        if (!sInit) {
            sLogBridges = new ArrayList<>();
            sLogBridges.add(new IGGQALogAdapter(new IGGQALogFormat()));
            sLogBridges.add(new IGGLogcatAdapter(context, new IGGLogcatFormat()));
            sLogBridges.add(new IGGFileLogAdapter(context));
            // The log directory is read from PathModule at the moment init runs.
            sLogBridges.add(new IGGLogbackAdapter(context, PathModule.getInstance().getLogStrogeDir()));
            sInit = true;
        }
    }

    /**
     * 用于日志导出系统识别主要流程所用Tag
     */
    public static final String FOLW_INIT_IGGSDK = "Init IGGSDK";
    public static final String FOLW_LOGIN = "Login";
    public static final String FOLW_PAYMENT = "Payment";

    /**
     * 用于日志导出系统识别主要功能模块所用Tag
     */
    public static final String MODULE_APPCONF = "AppConf";

    public static void v(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.VERBOSE, null));
    }

    /**
     * Logs at DEBUG with an empty tag.
     */
    public static void d(String msg) {
        d("", msg);
    }

    public static void d(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.DEBUG, null));
    }

    public static void i(String tag, String msg) {
        log(new IGGLogEntity(tag, msg, Log.INFO, null));
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.WARN, tr));
    }

    /**
     * Logs nothing for a null or "none" exception, so callers may pass a result's exception
     * without checking it first.
     */
    public static void e(String tag, IGGException exception) {
        if (exception != null && !exception.isNone()) {
            e(tag, "occurs IGGException:" + exception.toString(), null);
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(new IGGLogEntity(tag, msg, Log.ERROR, tr));
    }

    /**
     * Each adapter gets its own clone, so one adapter changing its entry does not affect the next.
     * An adapter that throws is skipped silently, and the remaining adapters still run.
     */
    private static void log(IGGLogEntity log) {
        for (IGGLogAdapter bridge : sLogBridges) {
            try {
                bridge.log(log.clone());
            } catch (Exception e) {
            }
        }
    }

    /********************************************* 以下为特殊Tag *************************************************************/

    /**
     * 流程日志Tag类型
     *
     * @param flow   流程  eg：支付流程
     * @param string 具体描述  eg：充值成功
     */
    public static void logFlow(String flow, String string) {
        // Example: logFlow(FOLW_LOGIN, "success") logs "[Login] success" at INFO under tag
        // "_Flow_".
        i("_Flow_", String.format("[%s] %s", flow, string));
    }

    /**
     * 网路交互相关日志Tag类型
     */
    public static void logHTTP(String string) {
        i("_HTTP_", string);
    }

    /**
     * 支付流程相关日志Tag类型
     */
    public static void logPay(String string) {
        i("_PAY_", string);
    }

    /**
     * 账户流程相关日志Tag类型
     */
    public static void logAccount(String string) {
        i("_ACCOUNT_", string);
    }

    /**
     * 设置调试模式
     *
     * @param isDebug 是否调试模式
     */
    public static void setDebugMode(boolean isDebug) {
        // Only stored here; within this class nothing reads it besides isDebugMode.
        sIsDebugMode = isDebug;
    }

    /**
     * 判断是否为调试模式
     *
     * @return 如果为调试模式，返回true
     */
    public static boolean isDebugMode() {
        return sIsDebugMode;
    }
}
