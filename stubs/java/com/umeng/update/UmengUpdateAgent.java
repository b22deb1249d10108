package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update-check SDK (not available here): it logs the check and never
 * finds an update.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.d(TAG, "update check for " + context.getPackageName() + ": no update");
	}
}
