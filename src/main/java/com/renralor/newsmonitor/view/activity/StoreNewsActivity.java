/*
 * Shows the stored news list, loading it first from the StoreNews.obj cache and paging further
 * items from the store inbox method. Pull-down reloads page 1, reaching the bottom appends the
 * next page, and each reply that carries an item list rewrites the cache. requestHttp, its
 * callback and the two listeners share listData, pageNumber and httpComplete. The title bar's left
 * action drives the sliding menu received as an intent extra.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.AllNewsJsonObject;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.listener.OnDownRefreshListener;
import com.renralor.newsmonitor.listener.OnScrollToBottomListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.TitleSettingManager;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.adapter.NewsPostTimeAdapter;

import java.util.ArrayList;

public class StoreNewsActivity extends Activity {

    /**
     * Request kinds passed to requestHttp: a first load, a pull-down reload of page one, or an
     * append of the next page.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_DOWN_REFRESH = 1;
    private static final int TYPE_BOTTOM_REFRESH = 2;
    private NewsPostTimeAdapter mAdapter;
    private ArrayList<NewsObject> listData;
    private DownRefreshListView listView;
    private AllNewsJsonObject allNewsJsonObject;
    private int pageNumber = 1;// 数据起始位置
    MyApplication myApplication;
    /**
     * Cleared before each request and set again when its callback ends; only bottom loading waits
     * for it.
     */
    private boolean httpComplete = true;
    /**
     * Cache file shared with the adapter through setFileName.
     */
    public static final String fileName = "StoreNews.obj";
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_storenews);
        myApplication = (MyApplication) getApplication();
        // Read from the launching intent's slidingmenu extra; the title's left action calls it.
        mSlidingMenu = (SlidingMenu)getIntent().getSerializableExtra("slidingmenu");
        // -1 is passed as the right icon ID, together with a null listener.
        setTitleBar(Utils.getResString(R.string.add_star), -1);
        init();
    }

    /**
     * @Description:下拉刷新监听器
     */
    private OnDownRefreshListener getOnDownRefreshListener() {
        return new OnDownRefreshListener() {

            @Override
            public void onRefresh() {
                requestHttp(TYPE_DOWN_REFRESH);
                // Re-enables bottom loading, which a short or empty page may have switched off.
                if (listView != null) {
                    listView.setBottomRefreshable(true);
                }
            }
        };
    }

    /**
     * @Description:OnScrollListener滑动到底部监听器
     */
    private OnScrollToBottomListener getOnBottomListener() {
        return new OnScrollToBottomListener() {

            @Override
            public void bottomRefresh() {
                if (httpComplete) {
                    requestHttp(TYPE_BOTTOM_REFRESH);
                }
            }
        };
    }

    private void init() {
        // Without a cache the list is set up empty, so a failed first load can be pulled again.
        listData = Utils.fetchDataFromFile(NewsObject.class, fileName);
        if (listData != null && listData.size() != 0) {
            // The cache holds the pages loaded so far (10 a page), so paging goes on after them.
            pageNumber = (listData.size() + 9) / 10 + 1;
            resetList();
        } else {
            listData = new ArrayList<NewsObject>();
            resetList();
            // When its reply parses with an item list, the normal load replaces listData and calls
            // resetList again.
            requestHttp(TYPE_NORMAL);
        }

    }

    /**
     * @Description:请求网络媒体列表
     * @param type
     */
    private void requestHttp(final int type) {
        // Changes listData in place, so the adapter holding the same list shows it after
        // notifyDataSetChanged or resetList.
        HttpCallbackListener callback = new HttpCallbackListener() {
            @Override
            public void onHttpcallback(String response) {
                if (response == null || response.length() == 0) {
                    if (type == TYPE_BOTTOM_REFRESH) {
                        // Rolls back the post-increment so the same page is requested again, after
                        // a failure or the empty reply of no network.
                        pageNumber--;
                    }
                }

                if (response != null && response.length() > 0) {
                    allNewsJsonObject = Utils.parseJson(response, AllNewsJsonObject.class);
                    // Any reply with an item list counts, even an empty one: a normal or pull-down
                    // load then empties the list, and an empty append falls under the fewer-than-5
                    // rule and ends bottom loading.
                    if (allNewsJsonObject != null && allNewsJsonObject.getItems() != null) {
                        if (type == TYPE_NORMAL) {
                            listData.clear();
                            listData.addAll(allNewsJsonObject.getItems());
                            resetList();
                        } else if (type == TYPE_DOWN_REFRESH) {
                            listData.clear();
                            listData.addAll(allNewsJsonObject.getItems());
                        } else if (type == TYPE_BOTTOM_REFRESH) {
                            listData.addAll(allNewsJsonObject.getItems());
                            // For example, a page of 4 items is appended, then bottom loading is
                            // switched off and a toast shows.
                            if (allNewsJsonObject.getItems().size() < 5) {// 全部更新完
                                listView.setBottomRefreshable(false);
                                Toast.makeText(StoreNewsActivity.this, Utils.getResString(R.string.all_news_added), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The whole list is written back so a restart resumes after it.
                        Utils.storeDataToFile(listData, fileName);
                    } else if (type == TYPE_BOTTOM_REFRESH) {
                        // a reply without an item list: the same page is asked for again
                        pageNumber--;
                    }

                }

                // Pull-down and append changed listData without calling resetList, so they end the
                // refresh indicator and redraw here.
                if (type == TYPE_DOWN_REFRESH || type == TYPE_BOTTOM_REFRESH) {
                    listView.onRefreshComplete();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Reached by every reply, so dialogs close and the next append may start.
                UIManager.cancelAllProgressDialog();
                httpComplete = true;
            }
        };

        httpComplete = false;

        RequestParams params = new RequestParams(myApplication, false);

        params.methodName = Constants.GetInboxByStoreForJson;

        params.paramsMap.put("pageSize", Constants.pageSize);
        // A first load or a pull-down restarts from page 1.
        if (type == TYPE_NORMAL || type == TYPE_DOWN_REFRESH) {
            pageNumber = 1;
        }

        // Sends the current page and advances it: after a first load of page 1, the next append
        // sends 2.
        params.paramsMap.put("pageNumber", pageNumber++ + "");

        // Pull-down passes false as the last argument; the other kinds pass true.
        if (type == TYPE_DOWN_REFRESH) {
            WebService.requestAsynHttp(params, callback, false);
        } else {
            WebService.requestAsynHttp(params, callback, true);
        }
    }

    /**
     * Creates the adapter and finds the list view on the first call, then reuses them; each call
     * re-enables bottom loading and replaces the listeners.
     */
    private void resetList() {
        if (mAdapter == null) {
            mAdapter = new NewsPostTimeAdapter(StoreNewsActivity.this);
        }
        if (listView == null) {
            listView = (DownRefreshListView) findViewById(R.id.storenews_list);
        }
        listView.setBottomRefreshable(true);

        mAdapter.setListData(listData);
        mAdapter.setType(NewsPostTimeAdapter.TYPE_STORE);
        mAdapter.setFileName(fileName);
        mAdapter.setListView(listView);
        listView.setAdapter(mAdapter);
        listView.setOnDownRefreshListener(getOnDownRefreshListener());
        listView.setOnScrollToBottomListener(getOnBottomListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // The click position is shifted by one, so position 1 maps to listData's first
                // item.
                NewsObject news = listData.get(position - 1);
                if (news != null) {
                    Intent intent = new Intent();
                    intent.putExtra("newsobject", news);
                    // The detail screen's mode is set through the static NewsDetailActivity.type
                    // before it starts: by spider for newspaper items, and otherwise by whether
                    // the summary has non-blank text.
                    if (news.getSpider().equals("Newspaper")) {
                        NewsDetailActivity.type = NewsDetailActivity.TYPE_NEWSPAPER;
                    } else {
                        if (news.getSummary() != null && news.getSummary().trim().length() > 0) {
                            NewsDetailActivity.type = NewsDetailActivity.TYPE_SUMMARY;
                        } else {
                            NewsDetailActivity.type = NewsDetailActivity.TYPE_NO_SUMMARY;
                        }
                    }
                    intent.setClass(StoreNewsActivity.this, NewsDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * @Description:设置标题栏
     */
    protected void setTitleBar(String title, int rightIconID) {
        RelativeLayout topbar = (RelativeLayout) findViewById(R.id.main_menu_topbar);
        TitleSettingManager titleSetting = new TitleSettingManager(topbar);
        // The left action toggles the sliding menu; the right icon ID and its listener are passed
        // through as given.
        titleSetting.setTitleBar(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlidingMenu.clickMenuBtn();
            }
        }, rightIconID, null);
    }
}
