/*
 * Hosts a MonitorItemPage in new or edit mode, chosen by the static type field read once in
 * onCreate. The sliding menu comes from the intent's serializable extra, and the page's menu
 * button toggles it.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.view.SlidingMenu;

public class CreateMonitorItemActivity extends Activity {
	private SlidingMenu mSlidingMenu;
	public static final int TYPE_NEW = 0;
	public static final int TYPE_EDIT = 1;
	/**
	 * Static and not reset here, so the mode last assigned stays in force for later launches.
	 */
	public static int type = CreateMonitorItemActivity.TYPE_NEW;
	MonitorItemPage monitorItemPage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = (SlidingMenu) this.getIntent()
				.getSerializableExtra("slidingmenu");
		if (type == CreateMonitorItemActivity.TYPE_NEW) {
			
			monitorItemPage = new MonitorItemPage(this, MonitorItemPage.TYPE_MENU_NEW);
			setContentView(monitorItemPage.getView());

		} else {
			monitorItemPage = new MonitorItemPage(this, MonitorItemPage.TYPE_MENU_EDIT);
			setContentView(monitorItemPage.getView());

		}
		this.findViewById(R.id.menu_left_btn)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingMenu.clickMenuBtn();
			}
		});
	}
}
