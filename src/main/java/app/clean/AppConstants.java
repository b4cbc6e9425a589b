/*
 * Shared constants: the package name that ProcessUtils filters out of process lists, and a
 * cleanup-finished action string.
 */
package app.clean;

public class AppConstants {


	public static String packageName="com.scroll.sos.flashlight";
	public static String cleanFinishAction="clean_memory_finish";//清理完成
	

}
