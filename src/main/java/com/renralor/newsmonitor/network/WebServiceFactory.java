/*
 * Builds and sends three news requests to the SOAP service: remove-store, store and delete. Each
 * makes non-anonymous RequestParams, so the key and the user name are sent, then sets a method
 * name from Constants and the news ID. The store request also sends the monitor ID. Each request
 * is submitted asynchronously with a progress dialog, and the result reaches the given listener on
 * the handler thread.
 */
package com.renralor.newsmonitor.network;

import android.content.Context;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;

public class WebServiceFactory {
	
	/**
	 * 取消加亮新闻
	 * @param context
	 * @param callbackListener
	 * @param newsId
	 */
	public static void removeStoreNewsRequest(Context context,HttpCallbackListener callbackListener,String newsId){
		// The application context must be a MyApplication, or the cast throws ClassCastException.
		RequestParams requestParams = new RequestParams((MyApplication)context.getApplicationContext(), false);
		requestParams.methodName = Constants.RemoveStoreNewsForJson;
		requestParams.paramsMap.put("newsID",newsId); 
		// true both shows the progress dialog and enables error messages inside WebService.
		WebService.requestAsynHttp(requestParams, callbackListener, true);
	}
	
	/**
	 * 加亮新闻
	 * @param context
	 * @param callbackListener
	 * @param monitorId
	 * @param newsId
	 */
	public static void storeNewsRequest(Context context,HttpCallbackListener callbackListener,String monitorId,String newsId){
		RequestParams requestParams = new RequestParams((MyApplication)context.getApplicationContext(), false);
		requestParams.methodName = Constants.StoreNewsForJson;
		requestParams.paramsMap.put("monitorID",monitorId);
		requestParams.paramsMap.put("newsID",newsId); 
		WebService.requestAsynHttp(requestParams, callbackListener, true);
	}

	/**
	 * 删除新闻请求
	 * @param context
	 * @param callbackListener
	 * @param newsId
	 */
	public static void deleteNewsRequest(Context context,HttpCallbackListener callbackListener,String newsId){
		RequestParams requestParams = new RequestParams((MyApplication)context.getApplicationContext(), false);
		requestParams.methodName = Constants.DeleteNewsForJson;
		requestParams.paramsMap.put("newsID",newsId); 
		WebService.requestAsynHttp(requestParams, callbackListener, true);
	}

}
