package com.quatatec.browser.activity.setting;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/**
 * Works out the web app cache's maximum size: a quarter of the storage limit that the file
 * system's size and free space allow, and never less than what the cache already holds.
 */
public class AppCacheQuota {
    private long maxSize;

    public AppCacheQuota(Context context, DiskInfo disk, AppCacheInfo cache) {
        long limit = 0;
        long total = disk.getTotalBytes();
        long free = disk.getFreeBytes();
        // Zero or inconsistent sizes leave the limit at 0, so the quota becomes the cache's
        // current size.
        if (total > 0 && free > 0 && free <= total) {
            // Bigger file systems give a smaller share: 1/2 below 10 MB, 1/4 below 100 MB, ...
            long ratio = 2L << (int) Math.floor(Math.log10(total / (1024 * 1024) + 1));
            long step = 1024 * 1024;
            // Example: a 64 GiB total gives floor(log10(65537)) = 4 and ratio 32, so total/ratio
            // is 2 GiB. With 10 GiB free, the limit is 2 GiB and the quota 512 MiB.
            limit = Math.min(total / ratio, free / 2) / step * step;
        }
        // A cache already larger than a quarter of the limit keeps its size as the quota.
        maxSize = Math.max(limit / 4, cache.getSizeBytes());
    }

    public long getMaxSize() {
        return maxSize;
    }

    /**
     * The file system that holds the given path.
     */
    public static class DiskInfo {
        private String path;

        public DiskInfo(String path) {
            this.path = path;
        }

        long getFreeBytes() {
            StatFs stat = new StatFs(path);
            // Available blocks count only space open to apps, not blocks reserved for the system.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        }

        long getTotalBytes() {
            StatFs stat = new StatFs(path);
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        }
    }

    /**
     * The app cache database in the given folder.
     */
    public static class AppCacheInfo {
        private String path;

        public AppCacheInfo(String path) {
            this.path = path;
        }

        long getSizeBytes() {
            return new File(path, "ApplicationCache.db").length();
        }
    }
}
