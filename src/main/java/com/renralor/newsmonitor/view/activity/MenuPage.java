/*
 * Builds the sliding menu's left panel: a pull-to-refresh list of five fixed entries (daily
 * report, inbox, starred, create item, exit), where the inbox entry carries a nested tree of
 * monitoring folders and their items. The constructor inflates the layout and posts message 3 one
 * second later; that message runs init and then resetUI, so listView and mAdapter stay null until
 * it is handled. The folder tree comes from a cached file or, when that is empty, from a web
 * request, and resetListData turns it into adapter row maps. Clicking a row starts the matching
 * activity inside the LocalActivityManager and shows its decor view as the sliding menu body.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.MonitorItemJsonObject;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.entity.ResultJsonObject;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.listener.OnDownRefreshListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.DialogUtils;
import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 菜单页面
 */
public class MenuPage {
	private DownRefreshListView listView;
	private LocalActivityManager mlActivityManager;
	private View menuPage;
	private TextView userName;
	private SlidingMenu mSlidingMenu;
	private MenuAdapter mAdapter;
	private Context mContext;
	private SharedPreferenceUtils spfUtils;
	/**
	 * Rows handed to the adapter; always refilled from mainList's entries, so it must keep the
	 * same instance the adapter holds.
	 */
	private ArrayList<HashMap<String, Object>> listData;
	/**
	 * The five top-level entries in menu order; index 1 is the inbox, which holds the folder tree
	 * under SUB_LIST and its "isshow" flag.
	 */
	ArrayList<HashMap<String, Object>> mainList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Cache file read by initListData and written by requestHttp and storeNewest.
	 */
	private static final String fileName = "monitorItem.obj";
	/**
	 * Public and static so code without a MenuPage reference can post to it; each new MenuPage
	 * replaces it.
	 */
	public static Handler handler;
	public final static int COMPLETE_REFRESH = 0;
	public final static int REFRESH_NEGATIVECOUNT = 1;
	/**
	 * Passed to requestHttp: TYPE_NORMAL for the first load, TYPE_REFRESH for a pull-down refresh,
	 * which must also end the refresh animation.
	 */
	static final int TYPE_NORMAL = 0;
	static final int TYPE_REFRESH = 1;
	/**
	 * Static folder tree shared by every MenuPage and written back by storeNewest.
	 */
	public static MonitorItemJsonObject sMonitorItemObject;
	public static ArrayList<MonitorContentsObject> sMonitorContentsList;

	public MenuPage(LocalActivityManager localActivityManager,
			SlidingMenu slidingMenu, Context context) {
		mlActivityManager = localActivityManager;
		mSlidingMenu = slidingMenu;
		mContext = context;
		spfUtils = SharedPreferenceUtils.getInstance(mContext);

		menuPage = LayoutInflater.from(mContext).inflate(R.layout.layout_menu,
				null);
		// Besides the two named codes, 3 builds the list once and 4 carries an Intent in msg.obj
		// whose activity becomes the menu body.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case COMPLETE_REFRESH:
					listView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					break;
				case REFRESH_NEGATIVECOUNT:
					// The adapter exists only after message 3 has run resetUI, so a redraw request
					// before that is dropped.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					break;
		 
				// Posted once from the constructor; init must come first because resetUI needs
				// listView and listData.
				case 3:
					init();
					resetUI();
					break;
				case 4:
					Intent intent = (Intent) msg.obj;
					View view = getViewFromIntent(intent);
					if (view != null) {
						mSlidingMenu.setBody(view);
					}
				default:
					break;
				}
			}
		};
		userName = (TextView) menuPage.findViewById(R.id.left_menu_mid_text);
		userName.setText(((MyApplication) mContext.getApplicationContext())
				.getUserName());
		// The list is built on this delayed message rather than inline, so the page is visible
		// with only the user name for about a second.
		handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
	}

	/**
	 * loginOut reads the "udid" token from preferences while building its request, so it must run
	 * before clear() wipes them; the app folder on external storage is then deleted.
	 */
	private void deleteAllData() {
		loginOut();
		spfUtils.clear();
		Utils.delAllFile(Environment.getExternalStorageDirectory() + "/renralor");
	}

	/**
	 * Maps menu positions 0 to 4 to their icons; any other position yields 0. The order must match
	 * getTitleString.
	 */
	private int getTitleResId(int position) {
		int resId = 0;
		if (position == 0) {
			resId = R.drawable.dailyreport;
		} else if (position == 1) {
			resId = R.drawable.inboxs;
		} else if (position == 2) {
			resId = R.drawable.stores;
		} else if (position == 3) {
			resId = R.drawable.menuadd;
		} else if (position == 4) {
			resId = R.drawable.logout;
		}
		return resId;
	}

	/**
	 * Same positions to localized titles, null for others; the click handler identifies main
	 * entries by comparing against these titles, so they act as identifiers.
	 */
	private String getTitleString(int position) {
		String title = null;
		if (position == 0) {
			title = Utils.getResString(R.string.dailyreport);
		} else if (position == 1) {
			title = Utils.getResString(R.string.news_inbox);
		} else if (position == 2) {
			title = Utils.getResString(R.string.add_star);
		} else if (position == 3) {
			title = Utils.getResString(R.string.create_monitor_item);
		} else if (position == 4 ) {
			title = Utils.getResString(R.string.exit);
		} 
		return title;
	}

	private void init() {
		listView = (DownRefreshListView) menuPage.findViewById(R.id.menuList);
		initListData();
	}

	/**
	 * Builds the five MAIN maps, marking the inbox (index 1) collapsed with its title as section
	 * group. A non-empty cache fills the folder rows at once; otherwise a TYPE_NORMAL request
	 * fills them when its reply arrives.
	 */
	private void initListData() {
		
		listData = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(MenuAdapter.TYPE, MenuAdapter.MAIN);
			map.put(MenuAdapter.ITEM_CONTENT, getTitleString(i));
			map.put("titleimage", getTitleResId(i));
			if(i == 1){
				map.put("isshow",false);
				map.put(MenuAdapter.SECTION_GROUP, getTitleString(1));
			}
			mainList.add(map);
		}
		listData.addAll(mainList);
		
		sMonitorContentsList = Utils
				.fetchDataFromFile(MonitorContentsObject.class, fileName);
		if (sMonitorContentsList != null && sMonitorContentsList.size() != 0) {
			// An in-memory tree already loaded by an earlier MenuPage is kept; the file copy then
			// only sets sMonitorContentsList, and resetListData reads the existing object.
			if (sMonitorItemObject == null) {
				sMonitorItemObject = new MonitorItemJsonObject();
				sMonitorItemObject.setItems(sMonitorContentsList);
			}
			resetListData();
		} else {
			requestHttp(TYPE_NORMAL);
		}
	}

	/**
	 * 退出时调用
	 */
	private void loginOut() {
		// The logout reply is ignored; nothing waits on it.
		HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
			@Override
			public void onHttpcallback(String result) {
			}
		};
		RequestParams requestParams = new RequestParams(
				((MyApplication) (mContext.getApplicationContext())), false);
		requestParams.methodName = Constants.LogoutForJson;
		requestParams.paramsMap.put("token",spfUtils.getString("udid"));
		requestParams.paramsMap.put("mobileSys", "Android");
		WebService.requestAsynHttp(requestParams, httpCallbackListener, false);
	}

	/**
	 * 
	 * @param codeType
	 *            1为下拉刷新，0为第一次加载
	 */
	private void requestHttp(final int codeType) {
		// A non-empty reply that parses to a non-empty item list replaces the static tree, is
		// cached to file and rebuilds the rows; any other reply leaves the old tree in place.
		HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
			@Override
			public void onHttpcallback(String result) {
				if (result != null && result.length() > 0) {
					sMonitorItemObject = Utils
							.parseJson(result, MonitorItemJsonObject.class);
					if (sMonitorItemObject != null) {
						sMonitorContentsList = sMonitorItemObject.getItems();
						if (sMonitorContentsList != null &&sMonitorContentsList.size()>0) {
							Utils.storeDataToFile(sMonitorContentsList,
									fileName);
							resetListData();
						}
					}
				}
				// Only a pull refresh has an animation to end, and for it the inbox is collapsed
				// and COMPLETE_REFRESH posted even when the reply was empty or unparsable.
				if (codeType == TYPE_REFRESH) {
					mainList.get(1).put("isshow", false);
					mAdapter.notifyDataSetChanged();
					handler.obtainMessage(COMPLETE_REFRESH).sendToTarget();
					
				}
			}
		};
		RequestParams requestParams = new RequestParams(
				((MyApplication) (mContext.getApplicationContext())), false);
		requestParams.methodName = Constants.GetMonitoringDirectoryAndItemForJson;
		WebService.requestAsynHttp(requestParams, httpCallbackListener, false);
	}

	/**
	 * Builds two levels under the inbox: each folder becomes a SUB1 map whose section group is its
	 * description, and its items become SUB2 maps in its SUB_LIST. Example: folders with 3 and 0
	 * items give two SUB1 maps, the first with three SUB2 children and the second with no SUB_LIST
	 * key.
	 */
	private void resetListData() {
		ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
		ArrayList<MonitorContentsObject> listItem = sMonitorItemObject
				.getItems();
		for (int i = 0; i < listItem.size(); i++) {
			MonitorContentsObject monitorContentsObject = listItem.get(i);
			HashMap<String, Object> itemGroupMap = new HashMap<String, Object>();
			itemGroupMap.put(MenuAdapter.TYPE, MenuAdapter.SUB1);
			itemGroupMap.put(MenuAdapter.ITEM_CONTENT, monitorContentsObject);
			itemGroupMap.put("isshow",false);
			itemGroupMap.put(MenuAdapter.SECTION_ITEM, getTitleString(1));
			itemGroupMap.put(MenuAdapter.SECTION_GROUP, monitorContentsObject.getDescription());
			
			if (monitorContentsObject.getItem() != null
					&& monitorContentsObject.getItem().size() > 0) {
				ArrayList<HashMap<String, Object>> mSubList = new ArrayList<HashMap<String, Object>>();
				ArrayList<MonitorItemObject> mSubList_item = monitorContentsObject
						.getItem();
				for (int y = 0; y < mSubList_item.size(); y++) {
					MonitorItemObject mItem = mSubList_item.get(y);
					HashMap<String, Object> subMap = new HashMap<String, Object>();
					subMap.put(MenuAdapter.TYPE, MenuAdapter.SUB2);
					subMap.put(MenuAdapter.ITEM_CONTENT, mItem);
					subMap.put(MenuAdapter.SECTION_ITEM,monitorContentsObject.getDescription());
					mSubList.add(subMap);
				}
				itemGroupMap.put(MenuAdapter.SUB_LIST, mSubList);
			}
			mList.add(itemGroupMap);
		}
		// Relies on mainList already holding the five main entries, which initListData adds before
		// any call here.
		mainList.get(1).put(MenuAdapter.SUB_LIST, mList);
		mainList.get(1).put("isshow",false);
		// Clearing and refilling rather than reassigning keeps the list the adapter holds, so
		// notifyDataSetChanged sees the new rows.
		listData.clear();
		listData.addAll(mainList);
	}

	private void resetUI() {
		mAdapter = new MenuAdapter(mContext);
		mAdapter.setAdapterData(listData);
		mAdapter.setMainListData(mainList);
		mAdapter.setListView(listView);
		mAdapter.setOnMonitorItemListener(new MenuAdapter.OnMonitorItemListener() {
			@Override
			public void onClick(final HashMap<String, Object> presentItem,
					View view) {
				Intent intent = null;
				// ITEM_CONTENT is cast to MonitorItemObject, which only SUB2 rows hold, so this
				// listener expects sub-item rows.
				if (presentItem != null && presentItem.get(MenuAdapter.ITEM_CONTENT) != null) {
					MonitorItemObject mItemObj = (MonitorItemObject) presentItem
							.get(MenuAdapter.ITEM_CONTENT);
					final String id = mItemObj.getID();
					switch (view.getId()) {
					case R.id.menu_item_sub2_delete:
						// On a reply whose message matches "sucess" ignoring case, the item is
						// removed from the cached tree, rows are rebuilt and redrawn and a toast
						// shown; the progress dialog is dismissed whatever the reply.
						HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
							@Override
							public void onHttpcallback(String result) {
								if (result != null && result.length() > 0) {
									ResultJsonObject resultJsonObject = Utils
											.parseJson(result,
													ResultJsonObject.class);
									if (resultJsonObject != null) {
										if (resultJsonObject.getMessage()
												.equalsIgnoreCase("sucess")) {
											Utils.deleteFromMonitorContentsObject((MonitorItemObject)presentItem.get(MenuAdapter.ITEM_CONTENT));
											resetListData();
											mAdapter.notifyDataSetChanged();
											Toast.makeText(mContext,Utils.getResString(R.string.delete_monitoritem_success), Toast.LENGTH_LONG).show();
										}
									}
								}
								UIManager.cancelAllProgressDialog();
							}
						};
						RequestParams requestParams = new RequestParams(
								((MyApplication) (mContext
										.getApplicationContext())), false);
						requestParams.methodName = Constants.DeleteMonitorItemForJson;
						requestParams.paramsMap.put("monitorID", id);
						WebService.requestAsynHttp(requestParams,
								httpCallbackListener, true);
						break;
					case R.id.menu_item_sub2_edit:
						// Items with a non-empty PreID only get a toast; others open the create
						// screen in edit mode with the item's ID.
						if (mItemObj.getPreID() != null
								&& mItemObj.getPreID().length() > 0) {
							Utils.Toast(Utils
									.getResString(R.string.couldnot_edit));
						} else {
							intent = new Intent();
							// The edit mode is passed through a static field, set before the
							// activity starts, not through the intent.
							CreateMonitorItemActivity.type = CreateMonitorItemActivity.TYPE_EDIT;
							intent.setClass(mContext, CreateMonitorItemActivity.class);
							intent.putExtra("monitorID", id);
							View view2 = getViewFromIntent(intent);
							if (view2 != null) {
								mSlidingMenu.setBody(view2);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		});

		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the reported position to index listData; position 1 maps
				// to the daily report entry.
				HashMap<String, Object> map = listData.get(position - 1);
				if (map != null) {
					Intent intent = new Intent();
					// Without the "authority" preference only the exit entry works; every other
					// row shows the no-authority dialog and returns.
					if (!spfUtils.getBoolean("authority")) { // 无权限
						if (map.get(MenuAdapter.TYPE).equals(MenuAdapter.MAIN)
								&& map.get(MenuAdapter.ITEM_CONTENT).equals(
										getTitleString(4))) {
							deleteAllData();
							LoginActivity.isNeedAnimation = false;
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
						} else {
							DialogUtils.noAuthorityDialog(mContext);
						}
						return;
					}

					// Main rows are matched by title; SUB1 rows open the inbox filtered by folder
					// ID as "upperId", SUB2 rows by item ID plus its upper ID.
					if (map.get(MenuAdapter.TYPE).equals(MenuAdapter.MAIN)) {
						if (map.get(MenuAdapter.ITEM_CONTENT).equals(getTitleString(0))) {
							intent.setClass(mContext, DailyReportActivity.class);
						} else if (map.get(MenuAdapter.ITEM_CONTENT).equals(
								getTitleString(1))) {
							NewsInboxActivity.type = NewsInboxActivity.TYPE_ALL;
							intent.setClass(mContext, NewsInboxActivity.class);
						} else if (map.get(MenuAdapter.ITEM_CONTENT).equals(
								getTitleString(2))) {
							intent.setClass(mContext, StoreNewsActivity.class);
						} else if (map.get(MenuAdapter.ITEM_CONTENT).equals(
								getTitleString(3))) {
							CreateMonitorItemActivity.type = CreateMonitorItemActivity.TYPE_NEW;
							intent.setClass(mContext,CreateMonitorItemActivity.class);
						} else if (map.get(MenuAdapter.ITEM_CONTENT).equals(
								getTitleString(4))) {
							// Exit starts the login screen as a separate activity and finishes the
							// host, which the cast requires to be a BaseActivity.
							deleteAllData();
							LoginActivity.isNeedAnimation = false;
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
							((BaseActivity) mContext).finish();
							return;
						}
					} else if (map.get(MenuAdapter.TYPE).equals(MenuAdapter.SUB1)) {
						NewsInboxActivity.type = NewsInboxActivity.TYPE_CONTENTS;
						intent.putExtra("upperId", ((MonitorContentsObject) map.get(MenuAdapter.ITEM_CONTENT)).getID());
						intent.setClass(mContext, NewsInboxActivity.class);
					} else if (map.get(MenuAdapter.TYPE).equals(MenuAdapter.SUB2)) {
						NewsInboxActivity.type = NewsInboxActivity.TYPE_ITEM;
						MonitorItemObject monitorItemObj = (MonitorItemObject) map.get(MenuAdapter.ITEM_CONTENT);
						intent.putExtra("id", monitorItemObj.getID());
						intent.putExtra("upperId", monitorItemObj.getUpperID());
						intent.setClass(mContext, NewsInboxActivity.class);
					}
					View view2 = getViewFromIntent(intent);
					if (view2 != null) {
						mSlidingMenu.setBody(view2);
					}
				}
			}
		});

		setOnDownRefresh();
	}

	/**
	 * Attached only when listView exists; each pull triggers a TYPE_REFRESH request.
	 */
	private void setOnDownRefresh(){
		if (listView != null) { 
			listView.setOnDownRefreshListener(new OnDownRefreshListener() {
 
				@Override
				public void onRefresh() {
					requestHttp(TYPE_REFRESH);
				}
			});
		}
	}
	
	/**
	 * Writes the static tree's current items back to the cache file so changes made to it in
	 * memory survive; does nothing before any tree is loaded.
	 */
	public static void storeNewest(){
		if (sMonitorItemObject != null) {
			sMonitorContentsList = sMonitorItemObject.getItems();
			Utils.storeDataToFile(sMonitorContentsList, fileName);
		}
	}
	
	public View getView() {
		return menuPage;
	}

	/**
	 * All embedded activities are removed first, so only one body activity lives at a time, and
	 * each is started under the same ID whatever its class. The sliding menu travels as an intent
	 * extra; null is returned when no window is created.
	 */
	public View getViewFromIntent(Intent intent) {
		mlActivityManager.removeAllActivities();
		intent.putExtra("slidingmenu", mSlidingMenu);
		Window window = mlActivityManager.startActivity("dailyreportactivity",intent);
		return window != null ? window.getDecorView() : null;
	}
}
