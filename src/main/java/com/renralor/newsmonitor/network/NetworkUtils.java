package com.renralor.newsmonitor.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renralor.newsmonitor.BaseActivity;

public class NetworkUtils {

	/**
	 * 网络是否连接, 由前台Activity的ConnectivityManager判断; 没有前台Activity时为false
	 */
	public static boolean isAlived() {
		Activity activity = BaseActivity.currentActivity;
		if (activity == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
