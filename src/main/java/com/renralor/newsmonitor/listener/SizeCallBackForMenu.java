/*
 * Reports a view's size for SizeCallBack, taking a 50dp menu margin off the width for any flag
 * except 1.
 */
package com.renralor.newsmonitor.listener;

import android.content.Context;

import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;

/**
 * 测量左侧菜单View尺寸大小
 */
public class SizeCallBackForMenu implements SizeCallBack {
	
	private Context context;
	
	private int menuWidth;
	
	public SizeCallBackForMenu(Context context){
		this.context = context;
	}

	@Override
	public void getViewSize(int flag, int w, int h,int[] size) {
		size[0] = w;
		size[1] = h;
		// menuWidth is 0 until onGlobalLayout runs; afterwards, for example, w=1080 with
		// menuWidth=150 gives 930.
		if(flag != 1){
			size[0] = w - menuWidth;
		}
	}

	@Override
	public void onGlobalLayout() {
		menuWidth = SlidingMenuActivity.dip2px(context,50.0f);
	}

}
