/*
 * Handles a tap on one row of a list whose rows are maps tagged with Constants.TYPE. A news row
 * opens NewsDetailActivity with its NewsObject as the "newsobject" extra, after setting that
 * activity's static type field. A more-news row opens NewsInboxActivity in item mode for the row's
 * monitor IDs, then finishes the current activity. The context, list and position are fixed at
 * construction and read only when the tap happens.
 */
package com.renralor.newsmonitor.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.view.activity.NewsDetailActivity;
import com.renralor.newsmonitor.view.activity.NewsInboxActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 列表项的点击事件
 */
public class ListOnClickListener implements View.OnClickListener{

	private Context mContext;
	
	private List<HashMap<String,Object>> listData;
	
	/**
	 * Index into listData of the row this listener belongs to; the row map is looked up at click
	 * time, so it reflects the list as it is then.
	 */
	private int position;
	
	public ListOnClickListener(){
		super();
	}
	
	public ListOnClickListener(Context context){
		super();
		this.mContext = context;
	}
	
	public ListOnClickListener(Context context,List<HashMap<String,Object>> listData,int position){
		super();
		this.mContext = context;
		this.listData = listData;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		
		if(listData.get(position) != null){
			if(listData.get(position).get(Constants.TYPE).equals(Constants.TYPE_NEWS_CONTENT)){
				NewsObject newsObject = (NewsObject) listData.get(position).get(Constants.CONTENT);
				if(newsObject != null){
					Intent intent = new Intent();
					intent.putExtra("newsobject", newsObject);
					// The detail mode is chosen in this order: spider "Newspaper" wins, then a
					// summary that is not blank after trimming, and otherwise no-summary. It is a
					// static field, so it must be set before the activity starts.
					if(newsObject.getSpider().equals("Newspaper")){
						NewsDetailActivity.type = NewsDetailActivity.TYPE_NEWSPAPER;
					}else if(newsObject.getSummary() != null && newsObject.getSummary().trim().length()>0){
						NewsDetailActivity.type = NewsDetailActivity.TYPE_SUMMARY;
					}else{
						NewsDetailActivity.type = NewsDetailActivity.TYPE_NO_SUMMARY;
					}
					intent.setClass(mContext,NewsDetailActivity.class);
					mContext.startActivity(intent);
				}
			}else if(listData.get(position).get(Constants.TYPE).equals(Constants.TYPE_MORE_NEWS)){
				String monitorContentsID = (String) listData.get(position).get("monitorContentsID");
				String monitorItemID = (String) listData.get(position).get("monitorItemID");
				Intent intent = new Intent();
				intent.putExtra("upperId", monitorContentsID);
				intent.putExtra("id", monitorItemID);
				// Set before startActivity so the inbox screen opens in item mode; the finish call
				// below casts the context, so it must be a BaseActivity.
				NewsInboxActivity.type = NewsInboxActivity.TYPE_ITEM;
				intent.setClass(mContext,NewsInboxActivity.class);
				mContext.startActivity(intent);
				((BaseActivity)mContext).finish();
			}
		}
	}
}
