package com.renralor.newsmonitor.network;

import java.util.Observable;
import java.util.Observer;

import org.ksoap2.transport.HttpTransportSE;

/**
 * A SOAP transport that observes its request: when the request is cancelled, the call in flight
 * is aborted and ends with an exception.
 */
public class MyAndroidHttpTransport extends HttpTransportSE implements Observer {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}

	@Override
	public void update(Observable observable, Object data) {
		// 取消来自主线程, 断开连接可能涉及网络操作, 放到别的线程做
		new Thread(new Runnable() {

			@Override
			public void run() {
				abort();
			}
		}).start();
	}
}
