package com.renralor.newsmonitor.view.activity;

import android.os.Bundle;

import com.renralor.newsmonitor.BaseActivity;

public class EditMonitorItemActivity extends BaseActivity
{
	MonitorItemPage monitorItemPage;
	public static int type = 0;
	public static final int TYPE_NEW = 0;
	public static final int TYPE_EDIT = 1;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (type == TYPE_NEW)
		{
			monitorItemPage = new MonitorItemPage(this, 2);
		} else
		{
			monitorItemPage = new MonitorItemPage(this, 3);
		}
		setContentView(monitorItemPage.getView());
	}

}
