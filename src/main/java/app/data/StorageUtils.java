/*
 * Reports free space on internal or external storage through StatFs, treating unmounted external
 * storage as having no space.
 */
package app.data;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static File getStorageDir(boolean isExternal) {
        if (isExternal) {
            return isExternalMounted() ? Environment.getExternalStorageDirectory() : null;
        }
        return Environment.getDataDirectory();
    }

    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.compareTo(Environment.getExternalStorageState()) == 0;
    }

    public static boolean hasFreeSpace(long minBytes, boolean isExternal) {
        // Keeps a 1 MiB reserve: a minBytes of 5 MiB needs more than 6 MiB available.
        return getAvailableBytes(isExternal) > minBytes + 1048576;
    }

    public static synchronized long getAvailableBytes(boolean isExternal) {
        File storageDir = getStorageDir(isExternal);
        if (storageDir == null) {
            return 0;
        }
        StatFs stat = new StatFs(storageDir.getPath());
        // Casting to long before multiplying keeps large volumes from overflowing int arithmetic.
        return stat.getBlockSize() * ((long) stat.getAvailableBlocks());
    }
}
