/*
 * Builds its screen from a MonitorItemPage, picking the page mode from the static type field when
 * created: TYPE_NEW gives the new-item page, and any other value gives the edit page.
 */
package com.renralor.newsmonitor.view.activity;

import android.os.Bundle;

import com.renralor.newsmonitor.BaseActivity;

public class EditMonitorItemActivity extends BaseActivity
{
	MonitorItemPage monitorItemPage;
	/**
	 * Static and shared, so a caller sets it before starting this activity; nothing here resets
	 * it, so it keeps its last value on later launches.
	 */
	public static int type = EditMonitorItemActivity.TYPE_NEW;
	public static final int TYPE_NEW = 0;
	public static final int TYPE_EDIT = 1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (type == TYPE_NEW)
		{
			monitorItemPage = new MonitorItemPage(this, MonitorItemPage.TYPE_MONITOR_NEW);
		} else
		{
			monitorItemPage = new MonitorItemPage(this, MonitorItemPage.TYPE_MONITOR_EDIT);
		}
		setContentView(monitorItemPage.getView());
	}

}
