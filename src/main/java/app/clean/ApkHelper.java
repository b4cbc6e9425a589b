package app.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaltezo.flashlight.clean.entity.ApkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads APK archives found on storage, and keeps the list of installed package names.
 */
public class ApkHelper {

    /**
     * Null until the first init(). init() swaps in a new list instead of editing the old one, so
     * this class never changes a list it has already handed out.
     */
    private static List<String> installedPackageNames;

    /**
     * Reloads the installed package names, so the next scan sees apps added or removed since.
     */
    public static synchronized void init(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        installedPackageNames = names;
    }

    /**
     * The names loaded by the last init(); loads them first when init() has not run yet.
     */
    public static synchronized List<String> getInstalledPackageNames(Context context) {
        if (installedPackageNames == null) {
            init(context);
        }
        return installedPackageNames;
    }

    /**
     * Never null: an archive the package manager cannot parse comes back with damaged set and no
     * label or icon. Every APK starts selected.
     */
    public static ApkInfo getApkInfo(Context context, File file) {
        ApkInfo info = new ApkInfo();
        info.path = file.getAbsolutePath();
        // File.length() gives 0 for a file that does not exist.
        info.size = file.length();
        info.selected = true;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Gives null for a file it cannot read as a package, and may also throw; both end up
            // as damaged below.
            packageInfo = pm.getPackageArchiveInfo(info.path, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            info.damaged = true;
            return info;
        }
        // The archive is not installed, so its resources are read from the file itself.
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        appInfo.sourceDir = info.path;
        appInfo.publicSourceDir = info.path;
        info.label = appInfo.loadLabel(pm).toString();
        info.icon = appInfo.loadIcon(pm);
        return info;
    }
}
