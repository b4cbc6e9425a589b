/*
 * Finds reclaimable storage and tallies it by category. It covers per-app caches reported through
 * the hidden getPackageSizeInfo call, Android/data folders whose package is not installed, and
 * cache, log, thumbnail, empty and .apk entries met while walking external storage. startScan
 * resets every list and counter, runs those three scans in that order on one background thread,
 * and ends with onFinished. Each hit raises totalSize and its category sum; listeners get onUpdate
 * when totalSize changed since the last notice and onIdle otherwise. stop clears scanThread, which
 * the app-cache and directory loops check.
 */
package app.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jaltezo.flashlight.clean.entity.ApkInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CacheScanner {

    private Context context;
    /**
     * Replaced at each scanAppCaches call and filled from observer callbacks, which lock on the
     * list itself while adding.
     */
    private ArrayList<JunkEntry> appCaches;
    /**
     * Looked up on first use and kept, so repeat scans skip the reflection lookup.
     */
    private Method sizeInfoMethod;
    private Method freeStorageMethod;
    private ArrayList<File> cacheFiles;
    private ArrayList<File> emptyFiles;
    private ArrayList<File> logFiles;
    private ArrayList<File> thumbnailFiles;
    private ArrayList<ApkInfo> apkInfos;
    private List<File> androidDataFiles;
    /**
     * Bytes across all categories; startScan zeroes it and every scan adds to it.
     */
    private long totalSize;
    private ScanListener listener;
    private String currentPath = null;
    /**
     * totalSize as of the last onUpdate (or, in scanAppCaches, the last package); a differing
     * totalSize selects onUpdate over onIdle.
     */
    private long lastTotalSize;
    /**
     * Thread CPU time, in ms, of the last throttled notice sent by scanDirectory; set when the
     * scan thread starts.
     */
    long lastNotifyTime;

    private long cacheFilesSize;
    private long appCacheSize;
    private long logSize;
    private long thumbnailSize;
    private long androidDataSize;

    public CacheScanner(Context context){
        this.context = context;
    }

    /**
     * Sizes come back through observer callbacks rather than from invoke, so entries can arrive
     * after the loop has moved on. Returns null if the method cannot be found or the scan is
     * stopped; otherwise it returns the appCaches list.
     */
    public ArrayList<JunkEntry> scanAppCaches() {

        appCaches = new ArrayList<JunkEntry>();

        try {
            // hidden PackageManager API, looked up by reflection
            if (sizeInfoMethod == null) {
                sizeInfoMethod = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }

        PackageManager pm = context.getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        try {
            for (ApplicationInfo applicationInfo : packages) {

                // Stopping here returns null to the caller, though the appCaches field keeps
                // whatever callbacks already added.
                if (scanThread == null){
                    return null;
                }

                sizeInfoMethod.invoke(context.getPackageManager(), applicationInfo.packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

                        synchronized (appCaches) {
                            // Only successful reports with a positive cache size become entries; a
                            // package that cannot be resolved by name is skipped by the catch
                            // below.
                            if (succeeded && pStats.cacheSize > 0) {

                                try {
                                    appCaches.add(
                                            new JunkEntry(pStats.packageName,
                                                    context.getPackageManager().getApplicationLabel(
                                                            context.getPackageManager().getApplicationInfo(pStats.packageName,
                                                                    PackageManager.GET_META_DATA)).toString(),
                                                    context.getPackageManager().getApplicationIcon(pStats.packageName),
                                                    pStats.cacheSize)
                                    );
                                    totalSize += pStats.cacheSize;
                                    appCacheSize += pStats.cacheSize;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });

                currentPath = applicationInfo.packageName;
                if (listener != null) {
                    // One notice per package: onUpdate if a callback raised totalSize since the
                    // previous package, otherwise onIdle.
                    if (lastTotalSize != totalSize) {
                        listener.onUpdate();
                    } else {
                        listener.onIdle();
                    }
                }
                lastTotalSize = totalSize;
                // A 30 ms pause between packages paces the size requests; with 200 installed apps
                // the loop takes at least 6 seconds.
                SystemClock.sleep(30);

            }
        } catch (InvocationTargetException e) {
            // A failure thrown inside the invoked method ends the loop; entries gathered so far
            // are still returned.
            e.printStackTrace();
            handleException(e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return appCaches;
    }

    private void handleException(Exception e) {
        if (e instanceof InvocationTargetException) {
            Throwable cause = ((InvocationTargetException) e).getTargetException();
            if (cause != null) {
                cause.getMessage();
            }
        } else {
            e.getMessage();
        }
    }

    /**
     * Calls the hidden freeStorageAndNotify method with a request equal to the whole data
     * partition's size, then waits for the observer.
     */
    public void freeStorage() {
        try {
            if (freeStorageMethod == null) {
                freeStorageMethod = context.getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return;
        }

        final CountDownLatch syncLock = new CountDownLatch(1);

        StatFs stats = new StatFs(Environment.getDataDirectory().getAbsolutePath());

        try {
            // The long cast comes before multiplying so the product does not overflow int:
            // 4,000,000 blocks of 4096 bytes is about 16 GB, far above the int limit.
            freeStorageMethod.invoke(context.getPackageManager(), (long) stats.getBlockCount() * stats.getBlockSize(),
                    new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    syncLock.countDown();
                }
            }
            );
            // Blocks the calling thread until the observer reports back, or 3 seconds at most.
            syncLock.await(3, TimeUnit.SECONDS);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (IllegalAccessException e) {

        }
    }

    /**
     * Methods are called on the scan thread, so an implementation that touches UI has to hand off
     * to the main thread.
     */
    public interface ScanListener {
        void onUpdate();
        void onIdle();
        void onFinished();
    }

    public void startScan(){

        final String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        logFiles = new ArrayList<File>();
        emptyFiles = new ArrayList<File>();
        thumbnailFiles = new ArrayList<File>();
        cacheFiles = new ArrayList<File>();
        apkInfos = new ArrayList<ApkInfo>();
        androidDataFiles = new ArrayList<File>();

        // Counters are zeroed on the calling thread before the scan thread starts, so a getter
        // called right after startScan sees zero.
        totalSize = 0;
        appCacheSize = 0;
        cacheFilesSize = 0;
        logSize = 0;
        thumbnailSize = 0;
        androidDataSize = 0;

        new Thread(){
            @Override
            public void run() {
                super.run();

                // Publishing this thread enables the scanThread checks in the loops; stop() clears
                // it.
                scanThread = Thread.currentThread();

                lastNotifyTime = SystemClock.currentThreadTimeMillis();
                scanAppCaches();
                // scanDirectory skips Android/data paths, so folders counted here are not counted
                // again in the walk.
                androidDataFiles.addAll(scanAndroidData());
                scanDirectory(externalPath, 0);
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }.start();

    }

    /**
     * Only clears the flag: the loops return at their next check, but scanAndroidData has no check
     * and run still calls onFinished afterwards.
     */
    public void stop(){
        scanThread = null;
    }

    public String getCurrentPath(){
        return currentPath;
    }

    /**
     * volatile so a stop() from another thread is seen by the scan loops.
     */
    private volatile Thread scanThread;

    /**
     * With depth starting at 0 and recursion only while depth < 5, the walk lists entries down to
     * six levels below the storage root.
     */
    private final int maxDepth = 5;

    public void scanDirectory(String path, int depth){

        if (scanThread == null) return;

        final File root = new File(path);
        final File[] files = root.listFiles();
        long length;
        // listFiles gives null for a missing, unreadable or non-directory path, which ends this
        // call quietly; a folder with no entries is recorded as empty and adds no bytes.
        if (files != null){
            if(files.length==0){
                emptyFiles.add(root);
                return ;
            }else {
                for (File f : files) {
                    if (scanThread == null) return;

                    if (f.isDirectory()){
                        // Android/data is left to scanAndroidData.
                        if(!f.getAbsolutePath().contains("Android/data")) {
                            // A matching folder is sized whole with FileUtils.getFileSize and not
                            // descended into; for example 'imgCache' counts entirely as cache.
                            if (isCacheFile(f)) {
                                cacheFiles.add(f);
                                long size = FileUtils.getFileSize(f);
                                totalSize += size;
                                cacheFilesSize += size;
                                continue;
                            } else if (isThumbnailFile(f)) {
                                thumbnailFiles.add(f);
                                long size = FileUtils.getFileSize(f);
                                totalSize += size;
                                thumbnailSize += size;
                                continue;
                            } else if (isLogFile(f)) {
                                logFiles.add(f);
                                long size = FileUtils.getFileSize(f);
                                totalSize += size;
                                logSize += size;
                                continue;
                            } else if (depth < maxDepth)
                                scanDirectory(f.getAbsolutePath(), depth + 1);
                        } else {
                            continue;
                        }
                    }
                    else {
                        // Files are tested in the order log, thumbnail, zero-length, cache, then
                        // .apk, and only the first match counts: 'cache.log' is a log, and an
                        // empty 'x.temp' is empty, not cache.
                        length = f.length();
                        if (isLogFile(f)) {
                            logFiles.add(f);
                            totalSize += length;
                            logSize += length;
                        } else if (isThumbnailFile(f)) {
                            thumbnailFiles.add(f);
                            totalSize += length;
                            thumbnailSize += length;
                        } else if(f.length()==0){
                            emptyFiles.add(f);
                            totalSize+=f.length();
                        }else if (isCacheFile(f)){
                            cacheFiles.add(f);
                            totalSize+=length;
                            cacheFilesSize+=length;
                        }else if(f.getName().contains(".apk")){
                            // '.apk' is matched anywhere in the name, so 'a.apk.bak' also
                            // qualifies; its bytes come from the ApkInfo size.
                            ApkInfo info = ApkHelper.getApkInfo(context, f);
                            apkInfos.add(info);
                            totalSize += info.size;
                        }

                    }
                    currentPath = f.getAbsolutePath();

                    // Notices are throttled to one per 30 ms of this thread's CPU time, since
                    // currentThreadTimeMillis measures CPU rather than wall time; lastTotalSize
                    // moves only when onUpdate is sent.
                    if (listener != null && SystemClock.currentThreadTimeMillis() - lastNotifyTime  > 30) {
                        lastNotifyTime = SystemClock.currentThreadTimeMillis() ;
                        if (lastTotalSize != totalSize) {
                            listener.onUpdate();
                            lastTotalSize = totalSize;
                        } else {
                            listener.onIdle();
                        }
                    }

                }
            }
        }
    }

    public long getCacheFilesSize() {
        return cacheFilesSize;
    }

    public long getAppCacheSize() {
        return appCacheSize;
    }

    public long getLogSize() {
        return logSize;
    }

    public long getThumbnailSize() {
        return thumbnailSize;
    }

    public long getAndroidDataSize() {
        return androidDataSize;
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * The lists are returned as they are, not copied, and the scan thread keeps adding to them
     * while a scan runs.
     */
    public List<File> getCacheFiles() {
        return cacheFiles;
    }

    public List<JunkEntry> getAppCaches() {
        return appCaches;
    }

    public List<File> getLogFiles() {
        return logFiles;
    }

    public List<File> getThumbnailFiles() {
        return thumbnailFiles;
    }

    public List<ApkInfo> getApkInfos() {
        return apkInfos;
    }

    public List<File> getAndroidDataFiles() {
        return androidDataFiles;
    }

    private static int LARGE_FILE_SIZE=1024*1024*10;

    /**
     * Case-sensitive substring test: 'imgCache' and 'app.temp' match, 'CACHE' does not.
     */
    public boolean isCacheFile(File file){
        final String fileName=file.getName();
        return fileName.contains("Cache")||fileName.contains("cache")|| fileName.contains(".temp")||fileName.contains(".Temp");
    }

    public boolean isLogFile(File file){
        // Folders need an exact name while files need only a substring: a 'logs' folder matches
        // but 'mylog' does not, whereas a file 'catalogs.db' matches through 'logs'.
        return file.isDirectory()?
                //folder named "log", ".log", "logs" or "_log"
                (TextUtils.equals(file.getName(),"log")||TextUtils.equals(file.getName(),".log")||TextUtils.equals(file.getName(),"logs")||TextUtils.equals(file.getName(),"_log")):
                //or filename contains a log marker
                (file.getName().contains(".log") ||file.getName().contains("log.txt")||file.getName().contains("_log")||file.getName().contains("logs"));
    }
    public boolean isThumbnailFile(File file){
        // Only folders qualify, so the file branch of scanDirectory never records thumbnails.
        return (file.isDirectory()&&(TextUtils.equals(file.getName(),".thumbnails") ||TextUtils.equals(file.getName(),".prenew")));
    }

    /**
     * Collects Android/data entries whose name is not an installed package, is not hidden and
     * starts with 'com.', sizing each whole and adding it to totalSize and androidDataSize. A
     * listener hears once per entry, unthrottled: onUpdate for a hit, onIdle for a miss. The list
     * is returned for startScan to append.
     */
    public List<File> scanAndroidData(){
        final String root = Environment.getExternalStorageDirectory() + "/Android/data";
        List<String> packageNames = ApkHelper.getInstalledPackageNames(context);
        List<File> files = new ArrayList<>();
        File[] fileArray= new File(root).listFiles();
        if (fileArray != null && fileArray.length > 0){
            for (File file : fileArray){
                String filename = file.getName();
                if (!packageNames.contains(filename) && !filename.startsWith(".") && filename.startsWith("com.")){
                    files.add(file);
                    final long fileSize =FileUtils.getFileSize(file);
                    totalSize += fileSize;
                    androidDataSize+=fileSize;
                    if (listener != null) listener.onUpdate();
                } else if (listener != null) listener.onIdle();
            }
        }
        return files;
    }
}
