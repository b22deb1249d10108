/*
 * One-method callback that implementers use to run a refresh.
 */
package com.renralor.newsmonitor.listener;

public interface OnDownRefreshListener {
	/**
	 * 刷新
	 */
	public void onRefresh();
}
