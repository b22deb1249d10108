/*
 * Base screen for the app's activities: hides the title bar, hooks Umeng analytics into create,
 * pause and resume, and records itself as currentActivity. On resume it finishes itself instead if
 * MyApplication's exit flag is set.
 */
package com.renralor.newsmonitor;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends ActivityGroup {
	/**
	 * Static: set on each create and on each resume that does not exit, and never cleared here.
	 */
	public static Activity currentActivity = null;
	protected MyApplication myApplication;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.onError(this);
		myApplication=(MyApplication)getApplicationContext();
		currentActivity=this;
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void onResume(){
		super.onResume();
		if(myApplication.ismIsExit()){
			finish();
		}else{
			currentActivity=this;
			MobclickAgent.onResume(this);
		}
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}
}
