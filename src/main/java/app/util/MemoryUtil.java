/*
 * Reports free storage and free RAM. getAvailableStorage returns bytes, using StorageStatsManager
 * from O and StatFs on the data directory before that, and isMemorySufficient builds on it;
 * getSdAvailableSize and getAvailableMemoryMb return megabytes, and getAvailableMemoryGb rounds
 * RAM up to whole units of 1000 MB.
 */
package app.util;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.RequiresApi;

import logging.Logger2;

import java.io.File;
import java.util.UUID;

public class MemoryUtil {
    /**
     * 1,048,576; the divisor for the megabyte values returned here.
     */
    public static long BYTES_PER_MB = 1024 * 1024;

    @SuppressWarnings("java:S2583")
    public static long getAvailableStorage(Context context) {
        long availableStorageBytes = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            availableStorageBytes = getAvailableStorageApi26(context);
        } else {
            availableStorageBytes = getAvailableStorageLegacy();
        }
        return availableStorageBytes;
    }

    /**
     * Maps the primary volume's UUID string to a UUID, with null or unparsable strings falling
     * back to UUID_DEFAULT; errors from getFreeBytes yield 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static long getAvailableStorageApi26(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
        String uuidStr = storageVolume.getUuid();
        UUID uuid = uuidStr == null
            ? StorageManager.UUID_DEFAULT
            : null;
        if (uuid == null) {
            try {
                uuid = UUID.fromString(uuidStr);
            } catch (IllegalArgumentException iae) {
                uuid = StorageManager.UUID_DEFAULT;
            }
        }
        try {
            return storageStatsManager.getFreeBytes(uuid);
        } catch (Exception e) {
            Logger2.INSTANCE.i("MemoryUtil", "getAvailableStorageSizeApi26: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Free bytes of the data partition: available blocks times block size.
     */
    private static long getAvailableStorageLegacy() {
        File path = Environment.getDataDirectory();
        StatFs statFs = new StatFs(path.getPath());
        long blockSize = statFs.getBlockSizeLong();
        long availableBlocks = statFs.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Divides the megabyte figure by 1000 and rounds up, so 3500 MB gives 4 and 0 MB gives 0.
     */
    public static int getAvailableMemoryGb(Context context) {
        return (int)Math.ceil((getAvailableMemoryMb(context)) / 1000.0f);
    }

    /**
     * Returns free megabytes on the volume holding the app's external files directory, or 0 when
     * it is unavailable.
     */
    public static long getSdAvailableSize(Context mContext) {
        Logger2.INSTANCE.i("MemoryUtil", " start getSDAvailableSize ------------ ");
        long size = 0L;
        File fi = mContext.getExternalFilesDir("");
        if (fi == null) {
            Logger2.INSTANCE.w("MemoryUtil", "getSDAvailableSize: sdcard 不可用");
            return size;
        }
        fi = fi.getAbsoluteFile();
        StatFs fs = new StatFs(fi.getPath());
        int blockSize = fs.getBlockSize();
        int blockCount = fs.getAvailableBlocks();
        // Both ints are widened before multiplying: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, beyond int range, and divides to 3906 MB.
        size = (long)blockCount * (long)blockSize/ BYTES_PER_MB;
        Logger2.INSTANCE.i("MemoryUtil", size + " getSDAvailableSize ------------size:  " + size);
        return size;
    }

    /**
     * Returns available RAM in whole megabytes from ActivityManager.MemoryInfo; the total is only
     * logged.
     */
    public static long getAvailableMemoryMb(Context context) {
        // 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long availableMem = mi.availMem;
        long totalMem = mi.totalMem;
        Logger2.INSTANCE.i("MemoryUtil", totalMem / 1024 / 1024 + " getSysAvailMemSize: " + availableMem / 1024 / 1024);
        return availableMem / BYTES_PER_MB;
    }

    /**
     * @param requiredSize Byte
     */
    public static boolean isMemorySufficient(Context context, long requiredSize) {
        // Checks free storage bytes from getAvailableStorage, not RAM, keeping a 5% margin: with
        // 10,000,000 bytes free the limit is 9,500,000, so a requiredSize of 9,600,000 is reported
        // as insufficient.
        double spare = 0.95;
        long availableStorageSize = getAvailableStorage(context);
        boolean isSufficient = availableStorageSize * spare > requiredSize;
        Logger2.INSTANCE.d("MemoryUtil", "isMemorySufficient availableStorageSize:" +
            availableStorageSize + " ,requiredSize:" + requiredSize + " ,isSufficient:" +
            isSufficient);
        return isSufficient;
    }

}
