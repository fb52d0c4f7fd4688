/*
 * Reports whether the data partition has at least 100,000,000 free bytes, computed as block size
 * times the number of available blocks.
 */
package br.com.ralratro.mobitsplaza.support;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

    public static boolean hasEnoughStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (blockSize * availableBlocks) >= 100000000L;
    }
}
