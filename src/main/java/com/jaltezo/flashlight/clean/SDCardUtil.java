package com.jaltezo.flashlight.clean;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Size and free space of each storage volume: internal data, primary shared storage and any
 * removable card the app can reach.
 */
public class SDCardUtil {

    public static class SDCardStat {
        public long totalSize;
        public long freeSize;

        public SDCardStat(long totalSize, long freeSize) {
            this.totalSize = totalSize;
            this.freeSize = freeSize;
        }
    }

    /**
     * The order is data, primary shared storage, then the app folders' volumes. Volumes that are
     * not mounted are left out, so the list can be empty.
     */
    public static List<SDCardStat> getSDCardStats(Context context) {
        List<File> roots = new ArrayList<File>();
        roots.add(Environment.getDataDirectory());
        roots.add(Environment.getExternalStorageDirectory());
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File dir : appDirs) {
                if (dir == null) continue;
                // <volume>/Android/data/<package>/files: the volume root is above "Android".
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // For example, /storage/sdcard1/Android/data/<package>/files gives
                // /storage/sdcard1. A path with no such part, or one that starts with it, keeps
                // the folder itself.
                roots.add(index > 0 ? new File(path.substring(0, index)) : dir);
            }
        }

        List<SDCardStat> stats = new ArrayList<SDCardStat>();
        Set<String> seenPaths = new HashSet<String>();
        for (File root : roots) {
            String path;
            try {
                // Resolves links such as /sdcard, so one volume reached by two paths is counted
                // once.
                path = root.getCanonicalPath();
            } catch (IOException e) {
                path = root.getAbsolutePath();
            }
            if (!seenPaths.add(path)) continue;
            SDCardStat stat;
            try {
                StatFs statFs = new StatFs(path);
                // Both values are in bytes. Available counts only the space this app may use.
                stat = new SDCardStat(statFs.getTotalBytes(), statFs.getAvailableBytes());
            } catch (IllegalArgumentException e) {
                // not mounted
                continue;
            }
            // Shared storage is often the data partition seen through another mount: the same
            // sizes mean the same file system, counted once.
            boolean sameFileSystem = false;
            for (SDCardStat other : stats) {
                // Two different volumes with exactly equal total and free sizes would also be
                // counted once.
                if (other.totalSize == stat.totalSize && other.freeSize == stat.freeSize) {
                    sameFileSystem = true;
                    break;
                }
            }
            if (!sameFileSystem) stats.add(stat);
        }
        return stats;
    }
}
