/*
 * Builds the list of running app processes as ProcessInfo entries with package name, label, icon,
 * memory in bytes and a selected flag. Both methods follow the same steps and differ only in where
 * the process list comes from: ActivityManager.getRunningAppProcesses or
 * AndroidProcesses.getRunningAppProcesses. Each process's private dirty memory is read by pid, and
 * small processes are dropped. Names matching system-like markers or AppConstants.packageName are
 * dropped too. Processes of one package are merged into a single entry whose memory is their sum.
 */
package app.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaltezo.flashlight.clean.entity.ProcessInfo;
import com.scroll.sos.flashlight.R;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {
    /**
     * 活动进程
     */
    public static List<ProcessInfo> getRunningProcesses(Context context) {

        //得到ActivityManager
        ActivityManager am =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        //得到PackageManager
        PackageManager pm = context.getPackageManager();
        //得到系统正在运行的所有进程
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();

        //声明一个集合封装ProcessInfo对象
        List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
        // A null process list yields an empty result.
        if(infos != null){
            //遍历infos获得每一个进程的状态信息对象
            processLoop: for (ActivityManager.RunningAppProcessInfo info : infos) {
                ProcessInfo processInfo = new ProcessInfo();

                String packagename = info.processName;
                // Each kept entry starts out selected.
                boolean selected = true;




                //根据pid获得MemoryInfo.
                int[] pids = new int[]{info.pid};
                android.os.Debug.MemoryInfo[] memoryInfos = am.
                        getProcessMemoryInfo(pids);

                // getTotalPrivateDirty is in kB.
                long memorysize = memoryInfos[0].getTotalPrivateDirty()*1024L;

                // Processes under 1 MiB of private dirty memory (1024 × 1024 bytes) are left out
                // before any package lookup.
                if(memorysize<1024*1024)	//过滤过小的.
                    continue;

                processInfo.setMemorySize(memorysize);


                //去掉进程名中":"之后的部分
                if(packagename.contains(":")){
                    String[] packnames = packagename.split(":");
                    // Secondary processes share their package's entry: 'com.example.app:remote'
                    // becomes 'com.example.app'.
                    packagename = packnames[0];
                }


                //过滤系统进程和本应用
                if(packagename.contains("com.android") ||packagename.contains("cm.security") || packagename.contains("android")||packagename.contains("launcher")||packagename.contains("input")||packagename.contains("home")||packagename.contains(AppConstants.packageName)){
                    // These are substring tests matched anywhere in the name, so any package
                    // containing 'android', 'home' or 'input' is skipped; 'com.example.homework'
                    // is dropped through 'home'.
                    continue;
                }

                //赋值
                processInfo.setSelected(selected);
                processInfo.setPackageName(packagename);

                try {
                    PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
                    //赋值图标,处理异常
                    processInfo.setIcon(packageInfo.applicationInfo.loadIcon(pm));
                    //赋值label
                    processInfo.setLabel(packageInfo.applicationInfo.loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    //找不到包时使用包名和默认图标
                    processInfo.setLabel(packagename);
                    // A package that PackageManager cannot resolve still gets an entry, labelled
                    // with its name and shown with the launcher icon.
                    processInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                }

                //去重复,同名进程累加内存
                if(processInfos != null && processInfos.size() > 0){
                    //遍历判断packagename是不是同样
                    for(ProcessInfo pInfo:processInfos){

                        // Linear search over the entries kept so far. A match adds this process's
                        // memory to it, drops the new object and moves on to the next process.
                        // Processes of 30 MB and 20 MB in one package give one 50 MB entry.
                        if(pInfo.getPackageName().equals(processInfo.getPackageName())){
                            pInfo.setMemorySize(pInfo.getMemorySize()+memorysize);
                            continue processLoop;
                        }

                    }
                }

                processInfos.add(processInfo);
            }
        }

        // Entries appear in the order their package was first met.
        return processInfos;
    }
    /**
     * 活动进程
     */
    public static List<ProcessInfo> getAndroidAppProcesses(Context context) {

        //得到ActivityManager
        ActivityManager am =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        //得到PackageManager
        PackageManager pm = context.getPackageManager();
        //得到系统正在运行的所有进程
        List<AndroidAppProcess> infos = AndroidProcesses.getRunningAppProcesses();

        //声明一个集合封装ProcessInfo对象
        List<ProcessInfo> processInfos = new ArrayList<ProcessInfo>();
        // Same steps as getRunningProcesses, but processes come from
        // AndroidProcesses.getRunningAppProcesses, whose name field holds the process name.
        if(infos != null){
            //遍历infos获得每一个进程的状态信息对象
            processLoop: for (AndroidAppProcess info : infos) {
                ProcessInfo processInfo = new ProcessInfo();

                String packagename = info.name;
                boolean selected = true;




                //根据pid获得MemoryInfo.
                int[] pids = new int[]{info.pid};
                android.os.Debug.MemoryInfo[] memoryInfos = am.
                        getProcessMemoryInfo(pids);

                // The kB figure times 1024L is computed as a long, so large processes do not
                // overflow int.
                long memorysize = memoryInfos[0].getTotalPrivateDirty()*1024L;

                if(memorysize<1024*1024)	//过滤过小的.
                    continue;

                processInfo.setMemorySize(memorysize);


                //去掉进程名中":"之后的部分
                if(packagename.contains(":")){
                    String[] packnames = packagename.split(":");
                    packagename = packnames[0];
                }

                //过滤系统进程和本应用
                if(packagename.contains("com.android") ||packagename.contains("cm.security") || packagename.contains("android")||packagename.contains("launcher")||packagename.contains("input")||packagename.contains("home")||packagename.contains(AppConstants.packageName)){
                    continue;
                }

                //赋值
                processInfo.setSelected(selected);
                processInfo.setPackageName(packagename);

                try {
                    // Label and icon come through getApplicationInfo here; on failure the stack
                    // trace is printed before the same name-and-launcher-icon fallback.
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packagename, 0);
                    //赋值图标,处理异常
                    processInfo.setIcon(applicationInfo.loadIcon(pm));
                    //赋值label
                    processInfo.setLabel(applicationInfo.loadLabel(pm).toString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    //找不到包时使用包名和默认图标
                    processInfo.setLabel(packagename);
                    processInfo.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                }

                //去重复,同名进程累加内存
                if(processInfos != null && processInfos.size() > 0){
                    //遍历判断packagename是不是同样
                    for(ProcessInfo pInfo:processInfos){

                        if(pInfo.getPackageName().equals(processInfo.getPackageName())){
                            // Duplicates are merged exactly as in getRunningProcesses, summing
                            // memory into the first entry for the package.
                            pInfo.setMemorySize(pInfo.getMemorySize()+memorysize);
                            continue processLoop;
                        }

                    }
                }

                if (processInfo != null)
                    processInfos.add(processInfo);
            }
        }

        return processInfos;
    }
}
