package com.renralor.newsmonitor.listener;

/**
 * 底部刷新接口
 */
public interface OnScrollToBottomListener {   
      
     /*** 刷新的时候调用该回调函数完成数据填充*/  
	 public void bottomRefresh();  
}
