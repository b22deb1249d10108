/*
 * Callback for WebService requests: receives the reply text, which is empty when offline and null
 * after a failed call.
 */
package com.renralor.newsmonitor.listener;

public interface HttpCallbackListener {
	
	public void onHttpcallback(String jsonResult);
	
}
