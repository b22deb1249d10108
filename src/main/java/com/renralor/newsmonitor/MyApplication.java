/*
 * Process-wide state: the exit flag that BaseActivity checks on resume, cached user name, email
 * and negative count, and setup of the crash handler and JPush one second after start. Getters
 * fill an empty cache from SharedPreferenceUtils, which only onCreate creates, so they rely on
 * onCreate having run. setNegativeCount also persists the value and sends MenuPage's handler a
 * message with what=1 and no payload.
 */
package com.renralor.newsmonitor;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.view.activity.MenuPage;

public class MyApplication extends Application{
	private boolean mIsExit = false;
	private String userName = "";
	private String email = "";
	private String negativeCount = "";
	private SharedPreferenceUtils spfUtils;
	public String getEmail() {
		if(email == null || email.length() == 0)
			email = spfUtils.getString("email");
		return email;
	}
	public String getNegativeCount() {
		if(negativeCount == null || negativeCount.length() == 0)
		    negativeCount = spfUtils.getString(Constants.NegativeCount);
		// An empty string, cached or stored, is replaced by "0"; for example, nothing saved yet
		// returns "0".
		if("".equals(negativeCount))
			negativeCount = "0";
		return negativeCount;
	}
	public String getUserName() {
	    if(userName == null || userName.length() == 0)
		    userName = spfUtils.getString("username");
		return userName;
	}
	public boolean ismIsExit() {
		return mIsExit;
	}
	@Override
	public void onCreate(){
		super.onCreate();
		mIsExit = false;
		spfUtils = SharedPreferenceUtils.getInstance(this.getApplicationContext());
		
		//延迟一秒再安装异常处理并初始化推送
		Handler mHandler = new Handler(){
		    @Override
		    public void handleMessage(Message msg) {
	            // The Handler was created on the main thread in onCreate, so the crash handler is
	            // installed on that thread only.
	            final MycrashHandler catchHandler = MycrashHandler.getInstance(getApplicationContext());  
	            Thread.currentThread().setUncaughtExceptionHandler(catchHandler);  
		    	
	        	JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
	            JPushInterface.init(MyApplication.this);     		// 初始化 JPush
		    }
		};
		// Runs the setup 1000 ms after onCreate returns.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(), 1*1000);  
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setNegativeCount(String negativeCount) {
		this.negativeCount = negativeCount;
		// Persists only once onCreate has set spfUtils; the in-memory value is updated either way.
		if(spfUtils != null)
			spfUtils.put(Constants.NegativeCount,negativeCount);
		if(MenuPage.handler != null)
		{
			Message message = new Message();
			message.what = 1;
	    	MenuPage.handler.sendMessage(message);
		}
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setmIsExit(boolean mIsExit) {
		this.mIsExit = mIsExit;
	}
}
