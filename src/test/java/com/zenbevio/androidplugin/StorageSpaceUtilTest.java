/*
 * Checks the byte totals StorageSpaceUtil reports against StatFs figures registered with
 * ShadowStatFs. Passing true means internal data storage; false means external storage, which also
 * depends on the mount state set through ShadowEnvironment.
 */
package com.zenbevio.androidplugin;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageSpaceUtilTest {
    /**
     * ShadowStatFs reports a 4096-byte block size, so each expected value is a block count times
     * this.
     */
    private static final long BLOCK = 4096;

    @Test
    public void internalStorageSpace() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(1000 * BLOCK, StorageSpaceUtil.GetTotalDiskSpace(true));
        // Free space follows the available-block count (250), not the free-block count (300): 250
        // × 4096 = 1,024,000 bytes.
        assertEquals(250 * BLOCK, StorageSpaceUtil.GetFreeDiskSpace(true));
    }

    @Test
    public void externalStorageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
        assertEquals(2000 * BLOCK, StorageSpaceUtil.GetTotalDiskSpace(false));
        assertEquals(800 * BLOCK, StorageSpaceUtil.GetFreeDiskSpace(false));
    }

    @Test
    public void externalStorageNotMountedGivesZeroTotalAndNoFree() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 900, 800);
        // Unmounted external storage ignores the registered stats and yields two different
        // results: total 0 but free -1, so callers must handle both values.
        assertEquals(0, StorageSpaceUtil.GetTotalDiskSpace(false));
        assertEquals(-1, StorageSpaceUtil.GetFreeDiskSpace(false));
    }
}
