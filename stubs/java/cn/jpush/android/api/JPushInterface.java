package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the JPush push-service SDK (not available here): no push arrives. getUdid gives a
 * random id made on the first call and kept in this stand-in's own preferences file, so it stays
 * the same for the install.
 */
public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		if (debugMode)
			Log.d(TAG, "init " + context.getPackageName());
	}

	public static synchronized String getUdid(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
		String udid = sp.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("udid", udid).commit();
		}
		return udid;
	}
}
