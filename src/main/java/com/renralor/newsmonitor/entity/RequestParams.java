/*
 * Carries a SOAP method name and its named arguments; every instance starts with the API key, plus
 * the current user name unless it is built as anonymous.
 */
package com.renralor.newsmonitor.entity;

import com.renralor.newsmonitor.MyApplication;

import java.util.HashMap;

public class RequestParams {
	
	public static final String KEY = "YOUR_API_KEY";
	
	public String methodName = "";
	
	public HashMap<String, Object> paramsMap = new HashMap<String, Object>();
	
	/**
	 * 构造方法
	 * @param app MyApplication的实例
	 * @param isAnonymous 是否匿名
	 */
	public RequestParams(MyApplication app, boolean isAnonymous){
		
		paramsMap.put("key", KEY);
		
		// Anonymous requests start with only the key; callers add their own entries to paramsMap
		// afterwards.
		if(!isAnonymous){
			paramsMap.put("userName", app.getUserName());
		}
	}

}
