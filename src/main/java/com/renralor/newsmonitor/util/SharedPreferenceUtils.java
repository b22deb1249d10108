package com.renralor.newsmonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file, reached through the application context.
 */
public class SharedPreferenceUtils {
	private static final String FILE_NAME = "newsmonitor";
	private static SharedPreferenceUtils instance;
	private final Context context;
	private final SharedPreferences preferences;

	private SharedPreferenceUtils(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferenceUtils getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new SharedPreferenceUtils(app);
		return instance;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		preferences.edit().clear().commit();
	}
}
