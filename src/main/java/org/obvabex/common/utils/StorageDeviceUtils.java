/*
 * Reports the total size in bytes of the data partition, read through StatFs on the data
 * directory.
 */
package org.obvabex.common.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageDeviceUtils {

    private StorageDeviceUtils() {
    }

    /**
     * Total bytes of the data partition.
     */
    public static long getDataFileSpaceTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getTotalBytes();
    }
}
