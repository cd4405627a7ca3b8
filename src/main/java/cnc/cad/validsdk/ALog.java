/*
 * Wraps android.util.Log so that every level, with or without a Throwable, goes through one DEBUG
 * switch; because DEBUG is a constant true, every call currently reaches Log.
 */
package cnc.cad.validsdk;

import android.util.Log;

public class ALog {
	
	public static final String TAG = "ValidSdk";
	/**
	 * Setting this to false turns every method here into a no-op.
	 */
	public static final boolean DEBUG = true;
	
	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, msg);
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.e(tag, msg, tr);
	}
	
	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, msg);
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.i(tag, msg, tr);
	}
	
	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, msg);
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.d(tag, msg, tr);
	}
	
	public static void v(String tag, String msg) {
		if (DEBUG)
			Log.v(tag, msg);
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.v(tag, msg, tr);
	}
	
	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, msg);
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG)
			Log.w(tag, msg, tr);
	}
}
