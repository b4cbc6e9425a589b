/*
 * Reads device RAM figures: available memory from ActivityManager.MemoryInfo, total from the
 * MemTotal line of /proc/meminfo, and a used-memory percentage built from both.
 */
package app.clean;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		// availMem is in bytes.
		return Math.abs(outInfo.availMem);
	}

	public static long getTotalMemory(Context context){
		String path = "/proc/meminfo";
		String firstLine;
		String[] fields;
		long totalMemory = 0;
		try{
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// The first meminfo line is 'MemTotal:' followed by a kB count, so fields[1] times
			// 1024 gives bytes; any failure leaves 0.
			firstLine = reader.readLine();
			fields =	firstLine.split("\\s+");
			for (String num : fields) {
				Log.i("tatolram:"+firstLine, num + "\t");
			}
			totalMemory = Long.valueOf(fields[1]) * 1024;
			reader.close();
		}catch(Exception e){}
		return Math.abs(totalMemory);
	}

	/**
	 * 获得内存使用率百分数
	 */
	public static int getMemoryUsagePercent(Context context){
		int percent = 0;
		//取得系统总的内存
		long totalMemory = 0;
		String path = "/proc/meminfo";
		String firstLine = null;
		BufferedReader br;
		try {
			FileReader fileReader = new FileReader(path);
			br = new BufferedReader(fileReader,2048);
			firstLine = br.readLine();
			int beginIndex = firstLine.indexOf("MemTotal:");
			String totalMemorySize = firstLine.substring(beginIndex);
			br.close();
			// Stripping non-digits leaves the kB count; availMem is divided by 1024 so both sides
			// are in kB.
			totalMemory =  Integer.parseInt(totalMemorySize.replaceAll("\\D+",""));
			long availableSize = readAvailableMemory(context) / 1024;

			// Example: 4,000,000 kB total and 1,000,000 kB free gives (3,000,000 / 4,000,000) ×
			// 100 = 75.
			percent = (int) ((totalMemory - availableSize) / (totalMemory * 1.0f) * 100);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return percent;
	}

	/**
	 * 取得系统可用内存
	 */
	private static long readAvailableMemory(Context context) {
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}
}
