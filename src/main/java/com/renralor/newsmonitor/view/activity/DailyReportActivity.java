/*
 * Shows the daily report as a sectioned list, caching both the report and the user's stored news
 * in local files. onCreate builds the title bar and a static handler, then handleLogo shows or
 * hides the welcome logo. InitListView then loads each cache, falling back to a network request
 * when a file yields null. Report responses are saved to dailyReport.obj and flattened into the
 * row list mList by resetListData, which marks each news row as favorite when its ID appears in
 * the static storeNewsList. The static addNewsToList and removeNewsFromList edit that stored list
 * and write it to storeId.obj on every change.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.AllNewsJsonObject;
import com.renralor.newsmonitor.entity.DailyItemObject;
import com.renralor.newsmonitor.entity.DailyJsonObject;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.listener.OnDownRefreshListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.TitleSettingManager;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.TitleBarListView;
import com.renralor.newsmonitor.view.adapter.DailyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class DailyReportActivity extends Activity {

	private SlidingMenu mSlidingMenu;

	/*
	 * store news
	 */
	static final String storeFileName = "storeId.obj";
	/**
	 * Static so the add and remove methods can update it without an instance; it is shared by all
	 * instances of this activity.
	 */
	private static ArrayList<NewsObject> storeNewsList;
	private static AllNewsJsonObject storeNewsListObject;

	/*
	 * RequestType
	 */
	static final int REQUEST_NORMAL = 2;
	static final int DOWN_REFRESH = 3;

	MyApplication myApplication;
	/*
	 * dialy report data
	 */
	private DailyJsonObject dailyJsonObject;
	private TitleBarListView listView;
	private DailyAdapter mAdapter;

	
	static final String dailyFileName = "dailyReport.obj";
	
	private	ArrayList<DailyItemObject> dailyItemList;

	private TextView hintTextView;

	/**
	 * Public static flag read by handleLogo and requestHttp. When true the logo is shown, and the
	 * next report request is sent like a pull-down refresh, with false as the third
	 * requestAsynHttp argument. It is cleared once used.
	 */
	public static boolean isFromLogin = false;
	public static boolean isLogoShow = false;
	private static final int LOGO_ANIMATION = 0;
	private static final int REFRESH_COMPLETE = 1;
	/**
	 * Static and replaced by each onCreate; its messages are LOGO_ANIMATION or REFRESH_COMPLETE.
	 */
	public static Handler handler;
	/**
	 * The report loads before the stored news, so the first rows may be marked against a null or
	 * earlier storeNewsList. The later resetListData and notifyDataSetChanged redo the favorite
	 * marks once stored news is loaded.
	 */
	private void InitListView() {
		dailyItemList = Utils.fetchDataFromFile(DailyItemObject.class,
				dailyFileName);
		if (dailyItemList == null)
			requestHttp(REQUEST_NORMAL);
		else {
			// Cached data is shown without a request, and isFromLogin is cleared so a later
			// request behaves as a normal one.
			isFromLogin = false;
			ResetListView();
		}
		storeNewsList = Utils.fetchDataFromFile(NewsObject.class,
				storeFileName);

		if (storeNewsList == null)
			requestStorenews();
		else {
			resetListData();
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	ImageView logo;
	private void handleLogo(){
		logo = (ImageView) findViewById(R.id.daily_welcome_logo);
		if(isFromLogin){
			isLogoShow = true;
			// swallow clicks while the welcome logo covers the list
			logo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			// run() is called directly rather than scheduled, so it only posts LOGO_ANIMATION to
			// the handler with a 2000 ms delay from the calling thread.
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					handler.sendMessageDelayed(handler.obtainMessage(LOGO_ANIMATION), 2000);
				}
			};
			task.run();
		}
		else {
			isLogoShow = false;
			logo.setVisibility(View.GONE);
		}
	}
	
	private List<HashMap<String, Object>> mList;

	
	private OnDownRefreshListener onDownRefresh() {
		return new OnDownRefreshListener() {
			
			@Override
			public void onRefresh() {
				requestHttp(DOWN_REFRESH);
			}
		};
	}
	/*
	 * store news
	 * 
	 * @param obj
	 */
	public static void addNewsToList(NewsObject obj) {
		// Creates the list on first use. Duplicates are not checked, so adding the same news twice
		// stores it twice.
		if (storeNewsList == null)
			storeNewsList = new ArrayList<NewsObject>();
		storeNewsList.add(obj);
		Utils.storeDataToFile(storeNewsList, storeFileName);
	}

	/*
	 * remove news
	 * 
	 * @param obj
	 */
	public static void removeNewsFromList(NewsObject obj) {
		// Removes only the first entry whose news ID matches; the file is rewritten even when
		// nothing matched.
		if (storeNewsList != null) {
			int index = -1;
			for (int i = 0; i < storeNewsList.size(); i++) {
				if (obj.getNewsID().equals(storeNewsList.get(i).getNewsID())) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				storeNewsList.remove(index);
			}
			Utils.storeDataToFile(storeNewsList, storeFileName);
		}
	}

	/*
	 * process the store state of news
	 * 
	 * @param obj
	 * 
	 * @param list
	 */
	private NewsObject processNewsObject(NewsObject obj,
			ArrayList<NewsObject> list) {
		// Only ever sets the flag to "true" and never resets it for a non-matching ID. With a null
		// or empty list the object passes through unchanged.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (obj.getNewsID().equals(list.get(i).getNewsID())) {
					obj.setFavoriteNews("true");
					return obj;
				}
			}
		}
		return obj;
	}

	/**
	 * Requests the daily paper for the current user. A non-empty item list replaces dailyItemList
	 * and its cache file, and a normal request rebuilds the list at once. An empty body or empty
	 * item list shows the hint text instead. The negative count is updated whenever parsing yields
	 * an object.
	 */
	private void requestHttp(final int type) {
		HttpCallbackListener callback=new HttpCallbackListener() {
			
			@Override
			public void onHttpcallback(String httpResult) {
				if (httpResult != null && httpResult.trim().length() > 0) {
					dailyJsonObject = Utils.parseJson(httpResult,
							DailyJsonObject.class);
					if (dailyJsonObject != null) {
						if (dailyJsonObject.getItems() != null
								&& dailyJsonObject.getItems().size() > 0) {
							dailyItemList = dailyJsonObject.getItems();
							Utils.storeDataToFile(dailyItemList, dailyFileName);
							if (type == REQUEST_NORMAL)
								ResetListView();
						} else {
							showHintText();
						}
						myApplication.setNegativeCount(dailyJsonObject
								.getNegativeCount());
					}
				} else
					showHintText();

				// A pull-down refresh does not rebuild the list here. The REFRESH_COMPLETE
				// message ends the refresh and rebuilds it.
				if (type == DOWN_REFRESH)
					handler.obtainMessage(REFRESH_COMPLETE).sendToTarget();
				UIManager.cancelAllProgressDialog();
			}
		};
		RequestParams params=new RequestParams(myApplication, false);
		params.methodName=Constants.GetDailyPaperForJson;
		params.paramsMap.put("userName", myApplication.getUserName());
		// Pull-down refreshes and the first request after login pass false as the third
		// requestAsynHttp argument; other requests pass true. isFromLogin is cleared here so only
		// one request gets the login treatment.
		if (type == DailyReportActivity.DOWN_REFRESH||isFromLogin) {
			isFromLogin = false;
			WebService.requestAsynHttp(params, callback, false);
		} else
			WebService.requestAsynHttp(params, callback,true);
	}

	/**
	 * Fetches stored news with no extra parameters. A non-empty result replaces storeNewsList and
	 * its cache, re-marks favorites, and refreshes the adapter if one exists. Empty or unparsable
	 * results leave everything as it was.
	 */
	private void requestStorenews() {
		HttpCallbackListener callback=new HttpCallbackListener() {
			
			@Override
			public void onHttpcallback(String httpResult) {
				if (httpResult != null && httpResult.length() > 0) {
					storeNewsListObject = Utils.parseJson(httpResult,
							AllNewsJsonObject.class);
					if (storeNewsListObject != null)
						if (storeNewsListObject.getItems() != null
								&& storeNewsListObject.getItems().size() > 0) {
							storeNewsList = storeNewsListObject.getItems();
							Utils.storeDataToFile(storeNewsList, storeFileName);
							resetListData();
							if (mAdapter != null)
								mAdapter.notifyDataSetChanged();
						}
				}
			}
		};
		RequestParams params=new RequestParams(myApplication, false);
		params.methodName=Constants.GetFavoriteNewsForJson;
		WebService.requestAsynHttp(params, callback,false);
	}

	/**
	 * Flattens the sections into rows: a TYPE_TITLE row with the description, one
	 * TYPE_NEWS_CONTENT row per news item, then a TYPE_MORE_NEWS row when the result count parses
	 * to exactly 5. A section with 3 items and a count of "5" yields 1 + 3 + 1 = 5 rows.
	 */
	private void resetListData() {
		List<HashMap<String, Object>> dayList = new ArrayList<HashMap<String, Object>>();
		// Returns before mList is touched, so with no sections the previous rows stay.
		if (dailyItemList == null || dailyItemList.size() == 0)
			return;
		for (int i = 0; i < dailyItemList.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			DailyItemObject itemObject = dailyItemList.get(i);
			String description = itemObject.getDescription();
			map.put(Constants.SECTIONS, description);
			map.put(Constants.CONTENT, description);
			map.put(Constants.TYPE, Constants.TYPE_TITLE);
			dayList.add(map);;
			if (itemObject.getItem() != null
					&& itemObject.getItem().size() > 0) {
				ArrayList<NewsObject> itemList = itemObject.getItem();
				for (int j = 0; j < itemList.size(); j++) {
					NewsObject object = itemList.get(j);
					object = processNewsObject(object, storeNewsList);
					HashMap<String, Object> itemMap = new HashMap<String, Object>();
					itemMap.put(Constants.SECTIONS, description);
					itemMap.put(Constants.CONTENT, object);
					itemMap.put(Constants.TYPE, Constants.TYPE_NEWS_CONTENT);
					dayList.add(itemMap);
				}

			}
			// Needs getResultCount to parse as an integer and, for a count of 5, at least one
			// item, since the more-news row takes its monitor ID from the first item.
			if (Integer.parseInt(itemObject.getResultCount()) == 5) {
				HashMap<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put(Constants.SECTIONS, description);
				itemMap.put(Constants.TYPE, Constants.TYPE_MORE_NEWS);
				itemMap.put("monitorContentsID", itemObject.getUpperid());
				itemMap.put("monitorItemID", itemObject.getItem().get(0).getMonitorID());
				dayList.add(itemMap);
			}
		}
		// Cleared and refilled in place rather than replaced, so an adapter already holding mList
		// sees the new rows.
		if(mList==null)mList=new ArrayList<HashMap<String,Object>>();
		mList.clear();
		mList.addAll(dayList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dailyreport);
		mSlidingMenu = (SlidingMenu) getIntent().getSerializableExtra(
				"slidingmenu");
		setTitlebar();
		myApplication=(MyApplication) getApplicationContext();
		// Created by each onCreate on the UI thread. LOGO_ANIMATION animates the logo out and
		// clears isLogoShow when the animation ends. REFRESH_COMPLETE ends the pull-down and
		// rebuilds rows from the dailyItemList the callback already replaced.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGO_ANIMATION:
					Animation animation = AnimationUtils.loadAnimation(DailyReportActivity.this,R.anim.activity_finish);
					animation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							isLogoShow = false;
						}
					});
					logo.setAnimation(animation);
					logo.setVisibility(View.GONE);
					animation.startNow();
					break;
				case REFRESH_COMPLETE:
					listView.onRefreshComplete();
					resetListData();
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					break;
				}
			};
		};
		handleLogo();
		InitListView();
	}

	private View.OnClickListener mMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mSlidingMenu.clickMenuBtn();
		}
	};

	/*
	 * set top bar of activity
	 */
	private void setTitlebar() {
		RelativeLayout menuTopbar = (RelativeLayout) findViewById(R.id.main_menu_topbar);
		TitleSettingManager manager = new TitleSettingManager(menuTopbar);
		manager.setTitleBar(Utils.getResString(R.string.dailyreport),
				mMenuListener, -1, null);
	}

	private void showHintText() {
		hintTextView = (TextView) findViewById(R.id.daily_hint_text);
		SpannableString spannableString = new SpannableString(
				Utils.getResString(R.string.daily_hint_text));
		// Characters 9 up to 13, end exclusive, are coloured, underlined and made clickable to
		// open the sliding menu. The hint string must be at least 13 characters long for these
		// spans.
		spannableString.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.drawable.color_font_clickable)), 9, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new UnderlineSpan(), 9, 13,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				mSlidingMenu.clickMenuBtn();
			}
		}, 9, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintTextView.setText(spannableString);
		hintTextView.setVisibility(View.VISIBLE);
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Builds an adapter over mList and the sections, wires item clicks and pull-down refresh, and
	 * sets it on a list view that is looked up once and then reused.
	 */
	public void ResetListView() {

		if (mAdapter == null)
			mAdapter = new DailyAdapter();

		if(listView == null)
		listView = (TitleBarListView)findViewById(R.id.daily_list);
		resetListData();

		mAdapter = new DailyAdapter();
		mAdapter.setSections(dailyItemList);
		mAdapter.setAdapterData(mList, this);
		mAdapter.setListView(listView);
		mAdapter.setOnItemClickListener(new DailyAdapter.ItemClickListener() {
			@Override
			public void onClick(int index) {
				// News rows open NewsDetailActivity after setting its static type: newspaper when
				// the spider is "Newspaper", otherwise summary or no summary, depending on whether
				// the summary has non-blank text. getSpider() must be non-null because it is the
				// receiver of equals.
				if (mList.get(index) != null) {
					if (mList.get(index).get(Constants.TYPE).equals(Constants.TYPE_NEWS_CONTENT)) {
						NewsObject object = (NewsObject) mList.get(index)
								.get(Constants.CONTENT);
						if (object != null) {
							Intent intent = new Intent();
							intent.putExtra("newsobject", object);
							if (object.getSpider().equals("Newspaper"))
								NewsDetailActivity.type = NewsDetailActivity.TYPE_NEWSPAPER;
							else {
								if (object.getSummary() != null
										&& object.getSummary().trim().length() > 0)
									NewsDetailActivity.type = NewsDetailActivity.TYPE_SUMMARY;
								else
									NewsDetailActivity.type = NewsDetailActivity.TYPE_NO_SUMMARY;
							}
							intent.setClass(DailyReportActivity.this,
									NewsDetailActivity.class);
							startActivity(intent);
						}
					} else if(mList.get(index).get(Constants.TYPE).equals(Constants.TYPE_MORE_NEWS)){
						String upperId = (String) mList.get(index).get("monitorContentsID");
						String id = (String) mList.get(index).get("monitorItemID");
						Intent intent = new Intent();
						intent.putExtra("upperId", upperId);
						intent.putExtra("id", id);
						// More-news rows are not started here. The intent is handed to
						// MenuPage.handler as message what 4, after NewsInboxActivity.type is set
						// to TYPE_ITEM.
						NewsInboxActivity.type = NewsInboxActivity.TYPE_ITEM;
						intent.setClass(DailyReportActivity.this, NewsInboxActivity.class);
						Message msg = new Message();
						msg.what = 4;
						msg.obj = intent;
						MenuPage.handler.sendMessage(msg);
					}
				}
			}
		});
		// Inflated against listView only for its layout params, without attaching it;
		// TitleBarListView receives it through setTitle.
		listView.setTitle(LayoutInflater.from(this).inflate(R.layout.layout_daily_list_title, listView, false));
		listView.setAdapter(mAdapter);
		listView.setOnDownRefreshListener(onDownRefresh());
	}
}
