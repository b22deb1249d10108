package com.renralor.newsmonitor;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the default handler that was there before, so the
 * process ends as usual.
 */
public class MycrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "MycrashHandler";

	private static MycrashHandler instance;

	private final Thread.UncaughtExceptionHandler defaultHandler;

	private MycrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public static synchronized MycrashHandler getInstance(Context context) {
		if (instance == null)
			instance = new MycrashHandler();
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
		else
			thread.getThreadGroup().uncaughtException(thread, ex);
	}
}
