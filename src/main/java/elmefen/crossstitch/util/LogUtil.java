/*
 * Wraps android.util.Log debug and error calls under one tag, emitting nothing while IS_DEBUG is
 * false.
 */
package elmefen.crossstitch.util;

import android.util.Log;

public class LogUtil {
	public static final boolean IS_DEBUG = false;
	private final static String TAG = "hecp";
	
	public static void d(String msg){
		if(IS_DEBUG){
			Log.d(TAG, msg);
		}
	}
	public static void e(String msg){
		if(IS_DEBUG){
			Log.e(TAG, msg);
		}
	}
	
}
