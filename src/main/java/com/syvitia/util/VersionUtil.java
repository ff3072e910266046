/*
 * Reports the SDK version as a fixed string built into the code.
 */
package com.syvitia.util;

public class VersionUtil {

    /**
     * @return 获取SDK当前版本号
     */
    public static String getIGGSDKVersion() {
        return "2.7.2-beta.2.2";
    }

}
