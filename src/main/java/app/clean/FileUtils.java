/*
 * Static helpers for recursive folder sizing, for deleting files and folders while pruning parents
 * left empty, and for two ways of turning a byte count into a display value.
 */
package app.clean;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * 取目录文件大小
	 */
	public static long getFileSize(File dir) {
		  // Only directories are measured: a plain file or null returns 0, so callers pass
		  // folders; subfolders are summed recursively.
		  long size = 0;
		  if(dir == null){
			  return size;
		  }
		  if(dir.isDirectory()){
			  File[] files = dir.listFiles();
			  if(files == null || files.length <= 0){
				  return size;
			  }
			  for (File file : files) {
			    if (file.isFile())
			      size += file.length();
			    else if (file.isDirectory())
			      size += getFileSize(file);
			  }
		  }
		  
		  return size;
		 }

	/**
	 * 删除指定的目录或文件
	 *@param file  要删除的目录或文件
	 */
	public static void deleteFile(File file)  {
		if(file.isDirectory()){
			deleteFileTree(file,true);
		}else {
			// After a plain file is deleted, its parent folders are removed upward while each is
			// left empty.
			deleteFileAndEmptyParents(file);
		}
	}

	/**
	 * 删除这个文件，父目录为空时一并删除
	 */
	public static void deleteFileAndEmptyParents(File file){
		if (file.exists()){
			try {
				File parent = file.getParentFile();
				file.delete();
				// The climb stops at the first non-empty parent; any exception, such as a null
				// parent or listing, is printed and ends the climb.
				if (parent.listFiles().length==0)
					deleteFileAndEmptyParents(parent);

			}catch (Exception e){
				e.printStackTrace();

			}
		}
	}
	/**
	 * 递归删除指定目录和所有子目录中的文件
	 */
	public static void deleteFileTree(File directory,boolean deleteRoot) {
		if(directory.exists()) {
			try {
				if (directory.isDirectory()) {
					File files[] = directory.listFiles();
					// Children go first so a folder is already empty when its own delete runs;
					// deleteRoot false keeps the top folder.
					for (int i = 0; i < files.length; i++) {
						deleteFileTree(files[i],true);
					}
				}

				if (deleteRoot) {//删除目录文件本身
					if (!directory.isDirectory())
						directory.delete();
					else { // folder is empty?
						// A folder still holding something that failed to delete is kept.
						if (directory.listFiles().length==0)
							directory.delete();
					}
				}
			}catch (Exception e){
				e.printStackTrace();

			}
		}
	}

	/**
	  * 转换文件大小
	  */
	 public static String formatSize(long fileS) {
		  DecimalFormat df = new DecimalFormat("0.00");
		  String fileSizeString = "";
		  // Two decimals plus a B/K/M/G suffix chosen in 1024 steps: 1536 gives '1.50K' and
		  // 1048576 gives '1.00M'.
		  if (fileS < 1024) {
		   fileSizeString = df.format((double) fileS) + "B";
		  } else if (fileS < 1048576) {
		   fileSizeString = df.format((double) fileS / 1024) + "K";
		  } else if (fileS < 1073741824) {
		   fileSizeString = df.format((double) fileS / 1048576) + "M";
		  } else {
		   fileSizeString = df.format((double) fileS / 1073741824) + "G";
		  }
		  return fileSizeString;
		 }

	public static float toDisplaySize(long sizeBytes) {
		// Integer division drops the fraction before scaling, and no unit is returned: 1536 gives
		// 1.0 and 1048575 gives 1023.0.
		if (sizeBytes >=1024 ) {
			if (sizeBytes < 1024*1024)
				sizeBytes= sizeBytes/1024;
			else if (sizeBytes<1024*1024*1024)
				sizeBytes=sizeBytes/(1024*1024);
			else
				sizeBytes=sizeBytes/(1024*1024*1024);
		}
		BigDecimal b = new BigDecimal(sizeBytes);
		return b.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
