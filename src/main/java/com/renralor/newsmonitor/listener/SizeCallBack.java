package com.renralor.newsmonitor.listener;

/**
 * 测量View尺寸大小的接口
 */
public interface SizeCallBack {
	/**
	 * 得到View的尺寸大小
	 * @param flag 移动方向标志
	 * @param w View宽度
	 * @param h View高度
	 * @param size 输出的宽度和高度
	 */
	public void getViewSize(int flag,int w,int h,int[] size);
	
	/**
	 * 监听整个View结构树全局布局变化
	 */
	public void onGlobalLayout();
}
