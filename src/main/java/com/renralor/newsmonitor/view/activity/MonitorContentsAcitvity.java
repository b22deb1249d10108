/*
 * Lets the user pick one monitoring folder from a single-choice list and hands it back. Folders
 * come from a cached file or, when that is empty, from a web request whose reply is cached; each
 * becomes a row map holding the folder and an "isChoiced" flag, preselected when its folder ID
 * matches the folder passed in the "choicedContents" extra. Tapping a row moves the choice, and
 * the save button posts the chosen folder, or null, to MonitorItemPage's static handler as
 * SAVE_CONTENTS before closing.
 */
package com.renralor.newsmonitor.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.MonitorContentsJsonObject;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;
import com.renralor.newsmonitor.view.adapter.MonitorContentsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * 选择监测目录的页面
 */
public class MonitorContentsAcitvity extends BaseActivity implements
		View.OnClickListener {
	private ImageView leftButton;
	private TextView midText;
	private ImageView rightButton;
	private DownRefreshListView listView;
	private MonitorContentsAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> listData;
	/**
	 * Static, so the folder list outlives this screen.
	 */
	private static ArrayList<MonitorContentsObject> contentsList;
	private static MonitorContentsJsonObject monitorContentsJsonObject;
	private static final String fileName = "monitorContents.obj";
	/**
	 * Folder ID of the incoming choice; null when no folder was passed.
	 */
	private String id;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_monitor_contents);
		init();
	}

	/**
	 * Leaves exactly one row chosen; a position outside the list, such as -1, clears every choice.
	 */
	private void changeListData(int position) {
		for (int i = 0; i < listData.size(); i++) {
			if (i != position) {
				listData.get(i).put("isChoiced",false);
			} else {
				listData.get(i).put("isChoiced", true);
			}
		}
	}

	/**
	 * Returns the first chosen row's folder, or null when none is chosen; every map must hold a
	 * Boolean "isChoiced" for the unboxing, which getListData and changeListData always put.
	 */
	private MonitorContentsObject getChoicedContents() {
		for (int i = 0; i < listData.size(); i++) {
			if ((Boolean) listData.get(i).get("isChoiced")) {
				return (MonitorContentsObject) listData.get(i).get("itemObject");
			}
		}
		return null;
	}

	/**
	 * Preselection compares folder IDs, not objects; a null list gives an empty result.
	 */
	private ArrayList<HashMap<String, Object>> getListData() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		if (contentsList != null) {
			for (int i = 0; i < contentsList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				MonitorContentsObject obj = contentsList.get(i);
				if (id != null && id.equals(obj.getFolderID())) {
					map.put("isChoiced", true);
				} else {
					map.put("isChoiced", false);
				}
				map.put("itemObject", obj);
				list.add(map);
			}
		}
		return list;
	}

	private void init() {
		leftButton = (ImageView) findViewById(R.id.back_menu_left_btn);
		midText = (TextView) findViewById(R.id.back_menu_mid_text);
		rightButton = (ImageView) findViewById(R.id.back_menu_right_btn);
		rightButton.setBackgroundResource(R.drawable.save_btn);
		
		midText.setText(Utils.getResString(R.string.save_contents_null));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView = (DownRefreshListView) findViewById(R.id.monitor_contents_list);
		listView.setOnTouchListener(Utils.getOnTouchListener(this));
		// Pull-down refresh is switched off; this list only displays and selects.
		listView.setisHeadRefreshable(false);
		
		if (getIntent().getSerializableExtra("choicedContents") != null) {
			MonitorContentsObject mContentsObj = (MonitorContentsObject) getIntent()
					.getSerializableExtra("choicedContents");
			if (mContentsObj != null) {
				id = mContentsObj.getFolderID();
			}
		}

		contentsList = Utils
				.fetchDataFromFile(MonitorContentsObject.class, fileName);

		if (contentsList != null && contentsList.size() != 0) {
			initListView();
		} else {
			requestHttp();
		}
	}

	private void initListView() {
		if (mAdapter == null) {
			mAdapter = new MonitorContentsAdapter(this);
		}
		listData = getListData();
		mAdapter.setListData(listData);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// One is subtracted from the reported position to index listData.
				changeListData(position - 1);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void requestHttp() {
		
		// initListView runs even on an empty or unparsable reply, showing whatever contentsList
		// then holds, possibly no rows.
		HttpCallbackListener httpCallbackListener = new HttpCallbackListener() {
			@Override
			public void onHttpcallback(String result) {
				if (result != null && result.length() > 0) {
					monitorContentsJsonObject = Utils
							.parseJson(result,
									MonitorContentsJsonObject.class);
					if (monitorContentsJsonObject != null) {
						contentsList = monitorContentsJsonObject.getItems();
						Utils.storeDataToFile(contentsList, fileName);
					}
				}
				initListView();
				UIManager.cancelAllProgressDialog();
			}
		};
		RequestParams requestParams = new RequestParams(myApplication,false);
		requestParams.methodName = Constants.GetMonitorFolderForJson;
		WebService.requestAsynHttp(requestParams, httpCallbackListener, true);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_menu_left_btn:
			finish();
			break;
		case R.id.back_menu_right_btn:
			MonitorContentsObject monitorContentsObject = getChoicedContents();
			Message message=new Message();
			// The chosen folder, possibly null, is sent to the page that opened this screen
			// through its static handler.
			message.what= MonitorItemPage.SAVE_CONTENTS;
			message.obj=monitorContentsObject;
			MonitorItemPage.handler.sendMessage(message);
			finish();
		default:
			break;
		}
	}
}
