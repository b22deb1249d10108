/*
 * Adapter that draws NewsObject rows in a list and lets a sideways fling on a row reveal a hidden
 * strip with forward-by-email, favourite-toggle and delete buttons. getView binds each row and
 * gives it a touch listener that feeds a per-row GestureDetector, which also goes to the
 * DownRefreshListView. Button taps send a WebServiceFactory request. On success the callback
 * changes the shared list, may write it to a cache file, and calls notifyDataSetChanged. The
 * lastview field holds the strip most recently revealed, so the next touch on any row can hide it.
 */
package com.renralor.newsmonitor.view.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.ResultJsonObject;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebServiceFactory;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;
import com.renralor.newsmonitor.view.activity.DailyReportActivity;

import java.util.ArrayList;

public class NewsPostTimeAdapter extends BaseAdapter {

	/**
	 * Mode for a list of favourited news: unfavouriting removes the row and rewrites
	 * "StoreNews.obj".
	 */
	public static final int TYPE_STORE = 0;
	/**
	 * Mode for the inbox list: unfavouriting only flips the row's flag and rewrites fileName.
	 */
	public static final int TYPE_INBOX = 1;

	private Context mContext;
	private LayoutInflater lInflater;

	private ArrayList<NewsObject> newsObjectList;

	/**
	 * Stays 0 (TYPE_STORE) until setType is called; read by getView and by the unfavourite
	 * callback.
	 */
	private int type;
	// 收藏状态改变后写回的缓存文件, 即列表所在页面的文件
	private String fileName;
	/**
	 * Strip shown by the latest qualifying fling; the next touch on any row sets it to GONE.
	 */
	RelativeLayout lastview;

	/**
	 * Stays null unless setListView is called; the touch listener skips the hand-off when it is
	 * null.
	 */
	DownRefreshListView listView;

	public NewsPostTimeAdapter(Context context) {
		this.mContext = context;
		lInflater = LayoutInflater.from(mContext);
	}

	/**
	 * getView builds a fresh detector on every bind, so each detector holds that bind's row and
	 * NewsObject.
	 */
	private GestureDetector getGestureDetector(final View view,
			final NewsObject newsObject) {
		return new GestureDetector(mContext,
				getonGestureListener(view, newsObject));
	}

	private OnGestureListener getonGestureListener(final View rowView,
			final NewsObject newsObject) {
		OnGestureListener listener = new OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {

				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				try {

					// A fling counts only with more than 30 px of horizontal travel and less than
					// 150 px of vertical drift; e.g. x 300→100 with y 40→60 qualifies, while a 200
					// px vertical drift does not.
					if (e1 != null && e2 != null
							&& Math.abs(e1.getX() - e2.getX()) > 30
							&& Math.abs(e1.getY() - e2.getY()) < 150) {
						final RelativeLayout layout = (RelativeLayout) rowView
								.findViewById(R.id.news_send_email_relative);
						// The strip's height is set to the row's current height so it covers the
						// whole row.
						LayoutParams param = new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						param.height = rowView.getHeight();

						ImageView storeImage = (ImageView)layout.findViewById(R.id.news_collect);

						// The favourite icon is set again at each reveal, because the flag can
						// change after the row was bound.
						if(newsObject.getFavoriteNews().equals("true")){
							storeImage.setBackgroundResource(R.drawable.shoucang_fav);
						}else{
							storeImage.setBackgroundResource(R.drawable.shoucang);
						}

						layout.setLayoutParams(param);
						lastview = layout;
						// inAnim slides the strip in from one width to the left; outAnim slides it
						// in from one width to the right.
						Animation inAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, -1,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0);
						inAnim.setDuration(200);

						Animation outAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 1,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 0);
						outAnim.setDuration(200);
						// onTouch hides lastview before the detector sees the event, so a fling
						// over the row whose strip was last shown finds it GONE and reveals it
						// again.
						if (layout.getVisibility() == View.VISIBLE) {
							layout.setVisibility(View.GONE);
						} else {
							layout.setVisibility(View.VISIBLE);
							// A right-to-left fling (start x greater than end x) uses outAnim, so
							// the strip enters from the right.
							if (e1.getX() > e2.getX()) {
								layout.setAnimation(outAnim);
								outAnim.startNow();
							} else {
								layout.setAnimation(inAnim);
								inAnim.startNow();
							}
						}
						// Returning true tells the detector the fling was used; other gestures
						// return false.
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {

				return false;
			}
		};
		return listener;
	}

	private OnTouchListener getListOnTouchListener(
			final GestureDetector gestureDetector) {
		OnTouchListener onTouchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch event on a row, not only the first, hides the last revealed strip
				// before the gesture is checked.
				if (lastview != null) {
					lastview.setVisibility(View.GONE);
				}
				if (listView != null) {
					listView.setPresentGesture(gestureDetector);
				}
				// The detector's result becomes onTouch's result, so the row consumes the event
				// only when a qualifying fling was handled.
				return gestureDetector.onTouchEvent(event);
			}
		};
		return onTouchListener;
	}

	/**
	 * 分享，移到store
	 */
	private OnClickListener getaddedviewClick(final int position,
			final NewsObject newsObject, final RelativeLayout relativeLayout) {
		// One listener type serves all three strip buttons and picks the action by view id.
		// position is the value from the bind, and the callbacks use it later to index
		// newsObjectList.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.news_transmit:
					// The email body is the summary with the URL appended directly, with no
					// separator.
					Utils.sendEmail(mContext, newsObject.getTitle(),
							newsObject.getSummary()
									+ newsObject.getUrl());
					relativeLayout.findViewById(R.id.news_send_email_relative)
							.setVisibility(View.GONE);
					break;
				case R.id.news_collect:
					// The current favourite string decides the request: "true" in any case sends a
					// remove, anything else sends a store.
					if(newsObject.getFavoriteNews().equalsIgnoreCase("true")){
						WebServiceFactory.removeStoreNewsRequest(mContext, new HttpCallbackListener() {
							@Override
							public void onHttpcallback(String response) {
								if (response != null && response.length() > 0) {
									ResultJsonObject resultJsonObject = Utils.parseJson(response,ResultJsonObject.class);
									// The change is applied only when the response is non-empty,
									// parses, and its message equals "sucess" ignoring case.
									if (resultJsonObject != null && "sucess".equalsIgnoreCase(resultJsonObject.getMessage())) {			
										switch (type) {
										case TYPE_STORE:	
											newsObjectList.remove(position);
											Utils.storeDataToFile(newsObjectList,"StoreNews.obj");
											NewsPostTimeAdapter.this.notifyDataSetChanged();									
											break;
										case TYPE_INBOX:
											newsObjectList.get(position).setFavoriteNews("false");
											Utils.storeDataToFile(newsObjectList,fileName);
											NewsPostTimeAdapter.this.notifyDataSetChanged();
											break;
										}
										// The activity's list is updated in both modes, after the
										// local list.
										DailyReportActivity.removeNewsFromList(newsObject);
									}
								}
								// The strip is hidden and the progress dialogs are cancelled in
								// every case, including an empty or failed response.
								relativeLayout.findViewById(R.id.news_send_email_relative).setVisibility(View.GONE);
								UIManager.cancelAllProgressDialog();
							}
						}, newsObject.getNewsID());
					}else {
						WebServiceFactory.storeNewsRequest(mContext, new HttpCallbackListener() {
							
							@Override
							public void onHttpcallback(String response) {
								if (response != null && response.length() > 0) {
									ResultJsonObject resultJsonObject = Utils.parseJson(response, ResultJsonObject.class);
									if(resultJsonObject != null&& "sucess".equalsIgnoreCase(resultJsonObject.getMessage())){
										newsObjectList.get(position).setFavoriteNews("true");
										// After favouriting, the list is saved to its page's file.
										Utils.storeDataToFile(newsObjectList, fileName);
										DailyReportActivity.addNewsToList(newsObject);
										NewsPostTimeAdapter.this.notifyDataSetChanged();
									}
								}
								UIManager.cancelAllProgressDialog();
								relativeLayout
								.findViewById(R.id.news_send_email_relative)
								.setVisibility(View.GONE);
							}
						}, newsObject.getMonitorID(),newsObject.getNewsID());							
					}
					break;
					
				case R.id.news_delete:
					// A successful delete only removes the row in memory; unlike the favourite
					// paths, no cache file is written.
					WebServiceFactory.deleteNewsRequest(mContext, new HttpCallbackListener() {
						
						@Override
						public void onHttpcallback(String response) {
							if (response != null && response.length() > 0) {
								ResultJsonObject resultJsonObject = Utils.parseJson(response, ResultJsonObject.class);
								if(resultJsonObject != null&& "sucess".equalsIgnoreCase(resultJsonObject.getMessage())){
									newsObjectList.remove(position);
									NewsPostTimeAdapter.this.notifyDataSetChanged();
								}else{
									// The failure toast appears only when a non-empty response
									// does not report success; an empty response is silently
									// ignored.
									Toast.makeText(mContext, Utils.getResString(R.string.delete_news_fail), Toast.LENGTH_SHORT).show();
								}
							}
							relativeLayout.findViewById(R.id.news_send_email_relative)
							.setVisibility(View.GONE);
							UIManager.cancelAllProgressDialog();
						}
					},newsObject.getNewsID());
					break;
				}
			}
		};
		return onClickListener;
	}

	@Override
	public int getCount() {
		// Returns 0 while no data is set, so getView is never asked for rows before setListData.
		if (newsObjectList == null) {
			return 0;
		}
		return newsObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back no item; rows are read straight from newsObjectList inside the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		NewsInboxItem holder = null;
		// Inflates and caches the child views once per new row view. Recycled views get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = lInflater.inflate(
					R.layout.layout_newsinbox_list_item, null);
			holder = new NewsInboxItem();
			holder.title = (TextView) convertView
					.findViewById(R.id.newsinbox_item_news_title);
			holder.source = (TextView) convertView
					.findViewById(R.id.newsinbox_item_news_source);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.newsinbox_item_news_posttime);
			holder.isCautionary = (ImageView) convertView
					.findViewById(R.id.newsinbox_item_news_alert);
			holder.isPageNews = (ImageView) convertView.findViewById(R.id.is_newspapers);
			holder.isFavoriteNews = (ImageView) convertView
					.findViewById(R.id.newsinbox_item_news_favorite);
			holder.count = (TextView) convertView
					.findViewById(R.id.newsinbox_item_news_count);

			holder.allView = (RelativeLayout) convertView
					.findViewById(R.id.newsinbox_item_relative);
			holder.addedView = (RelativeLayout) convertView
					.findViewById(R.id.news_send_email_relative);
			holder.sendEmail = (ImageView) convertView
					.findViewById(R.id.news_transmit);
			holder.storeNews = (ImageView) convertView
					.findViewById(R.id.news_collect);
			holder.delete = (ImageView) convertView.findViewById(R.id.news_delete);

			convertView.setTag(holder);
		} else {
			holder = (NewsInboxItem) convertView.getTag();
		}
		final NewsObject newsObject = newsObjectList.get(position);
		if (newsObject != null) {
			holder.title.setText(newsObject.getTitle());
			holder.source.setText(newsObject.getSources());
			holder.postTime.setText(newsObject.getPostTime());

			// These flags are strings compared with "true"; the cautionary check is
			// case-sensitive, while the favourite check ignores case.
			if (newsObject.getIsCautionary().equals("true")) {
				holder.isCautionary.setVisibility(View.VISIBLE);
			} else {
				holder.isCautionary.setVisibility(View.GONE);
			}
			// Only a spider value of exactly "Newspaper" shows the newspaper marker.
			if(newsObject.getSpider().equals("Newspaper")){
				holder.isPageNews.setVisibility(View.VISIBLE);
			}else{
				holder.isPageNews.setVisibility(View.GONE);
			}
			
			// The store list never shows the favourite marker. The inbox list shows it when the
			// flag is "true" in any case.
			switch (type) {
			case TYPE_STORE:
				holder.isFavoriteNews.setVisibility(View.GONE);
				break;
			case TYPE_INBOX:
				if(newsObject.getFavoriteNews().equalsIgnoreCase("true")){
					holder.isFavoriteNews.setVisibility(View.VISIBLE);
				}else{
					holder.isFavoriteNews.setVisibility(View.GONE);
				}
				
				break;
			}

			// A null or "0" count uses INVISIBLE, so the row keeps its layout space; a count of
			// "3" shows as "+3".
			if (newsObject.getCount() == null
					|| newsObject.getCount().equals("0")) {
				holder.count.setVisibility(View.INVISIBLE);
			} else {
				holder.count.setText("+" + newsObject.getCount());
				holder.count.setVisibility(View.VISIBLE);
			}

			// Every listener is set again on each bind, so a recycled view acts on its current
			// NewsObject and position.
			holder.allView.setOnTouchListener(getListOnTouchListener(getGestureDetector(
					holder.allView, newsObject)));

			// Hides the strip on bind so a recycled view does not show a strip revealed on the
			// earlier row.
			holder.addedView.setVisibility(View.GONE);

			// A tap on the strip's background, outside the buttons, hides it.
			holder.addedView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			holder.sendEmail.setOnClickListener(getaddedviewClick(position,
					newsObject, holder.allView));
			holder.storeNews.setOnClickListener(getaddedviewClick(position,
					newsObject, holder.allView));
			holder.delete.setOnClickListener(getaddedviewClick(position,
					newsObject, holder.allView));
		}
		return convertView;
	}

	/**
	 * Cached child views of a row, stored in the row view's tag.
	 */
	static class NewsInboxItem {
		public TextView title;
		public TextView source;
		public TextView postTime;
		public ImageView isCautionary;
		public ImageView isFavoriteNews;
		public TextView count;

		public RelativeLayout allView;

		public RelativeLayout addedView;
		public ImageView sendEmail;
		public ImageView storeNews;
		public ImageView delete;
		
		public ImageView isPageNews;
	}

	/**
	 * Keeps the caller's list reference, so the remove and flag changes in the callbacks also
	 * appear in the caller's list.
	 */
	public void setListData(ArrayList<NewsObject> data) {
		this.newsObjectList = data;
	}

	public void setListView(ListView list) {
		// The cast throws ClassCastException for any ListView that is not a DownRefreshListView.
		listView = (DownRefreshListView) list;

	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Used for the write after a favourite add and after an inbox-mode unfavourite; store mode
	 * writes "StoreNews.obj" instead.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
