/*
 * One-method callback, onItemClick, which receives no information about which item was clicked.
 */
package com.renralor.newsmonitor.listener;

public interface setOnClickListener {
	
	public void onItemClick();
}
