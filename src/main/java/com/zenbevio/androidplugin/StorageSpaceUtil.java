/*
 * Reports the total and free bytes on the internal data partition or on external storage, computed
 * as a StatFs block count times the block size. Devices at API level 19 or lower use the int
 * StatFs getters, and newer ones the long getters. The public getters catch any Throwable. On
 * failure or unmounted external storage, total gives 0 and free gives -1.
 */
package com.zenbevio.androidplugin;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

public class StorageSpaceUtil {
    private static String TAG="com.zenbevio.androidplugin.StorageSpaceUtil";


    /** Returns whether the external storage for read write is available */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }


    public static boolean minifiedVersion(){
        // True for API level 19 or lower, which selects the int StatFs getters below.
        return Build.VERSION.SDK_INT<=19;
    }

    private static long f_getTotalDiskSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long totalBlocks;
        if (minifiedVersion()) {
            // Each int value is widened to long before multiplying. For example, 4096-byte blocks
            // × 1,000,000 blocks = 4,096,000,000, which is beyond int range.
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
        } else {
            blockSize = stat.getBlockSizeLong();
            totalBlocks = stat.getBlockCountLong();
        }
        // For example, 4096-byte blocks × 2,000,000 blocks = 8,192,000,000 bytes.
        return totalBlocks * blockSize;
    }

    private static long f_getFreeDiskSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (minifiedVersion()) {
            blockSize = stat.getBlockSize();
            // Available blocks are those usable by ordinary apps, which can be fewer than the free
            // blocks, so this can be below the true free space.
            availableBlocks = stat.getAvailableBlocks();
        } else {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        }
        // For example, 4096 × 250,000 available blocks = 1,024,000,000 bytes.
        return availableBlocks * blockSize;
    }


    /**
     * 获取总的磁盘空间
     * @param isAppBuiltin true 内置存储/data 文件夹所在磁盘;
     *                     false 外置存储卡
     * @return 存储大小，单位 Byte
     */
    public static long GetTotalDiskSpace(boolean isAppBuiltin){
        // Stays 0 if external storage is not mounted or if StatFs throws.
        long storge = 0;
        try {
            if (isAppBuiltin) {
                storge= f_getTotalDiskSpace(Environment.getDataDirectory());
            } else {
                if ( isExternalStorageAvailable() ) {
                    storge = f_getTotalDiskSpace(Environment.getExternalStorageDirectory());
                }
            }
        } catch(Throwable e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return storge;
    }


    /**
     * 获取可用空间
     * @param isAppBuiltin true 内置存储/data 文件夹所在磁盘;
     *                     false 外置存储卡
     * @return 存储大小，单位 Byte
     */
    public static long GetFreeDiskSpace(boolean isAppBuiltin) {
        // Starts at -1 so that failure or unmounted storage differs from a full disk, which
        // returns 0.
        long storge = -1;
        try {
            if (isAppBuiltin) {
                storge = f_getFreeDiskSpace(Environment.getDataDirectory());
            } else {
                if ( isExternalStorageAvailable() ) {
                    storge = f_getFreeDiskSpace( Environment.getExternalStorageDirectory() );
                }
            }
        } catch(Throwable e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return storge;
    }

}
