/*
 * Builds the news inbox view, either for all news or for one monitor item. It is backed by a cache
 * file that is read first and rewritten after each fetch that returns items. initView reads the
 * cache and starts a normal request only when the cache is empty. Pull-down refresh reloads page 1
 * and reaching the bottom appends the next page; requestHttp and its callback share listData,
 * pageNumber and httpComplete with the listeners and the adapter. When the page is flagged as
 * first and a load finds nothing, it offers a three-month or one-year preview request, which
 * reloads the list if it succeeds.
 */
package com.renralor.newsmonitor.view.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.AllNewsJsonObject;
import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.entity.ResultJsonObject;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.listener.OnDownRefreshListener;
import com.renralor.newsmonitor.listener.OnScrollToBottomListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.DateUtil;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;
import com.renralor.newsmonitor.view.adapter.NewsPostTimeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsInboxPage implements View.OnClickListener {

    private Context mContext;
    /**
     * Selects which server method requestHttp calls; only the constructors set it.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_MONITORITEM = 1;
    /**
     * Request kinds passed to requestHttp: a first load, a pull-down reload of page one, or an
     * append of the next page.
     */
    static final int TYPE_NORMAL = 0;
    static final int TYPE_DOWN_REFRESH = 1;
    static final int TYPE_BOTTOM_REFRESH = 2;
    /**
     * Set only by the item constructor; sent as monitorID for item inboxes and for previews.
     */
    private String monitorId;

    /**
     * Root view inflated by the constructors without a parent; getView hands it to the caller to
     * attach.
     */
    private View me;
    private DownRefreshListView listView;
    private NewsPostTimeAdapter mAdapter;
    private ArrayList<NewsObject> listData;
    private AllNewsJsonObject allNewsJsonObject;
    /**
     * Next page to request; requestHttp sends it and then increments it, so it is one ahead of the
     * page in flight.
     */
    private int pageNumber = 1;
    private int type = TYPE_ALL;// 所有，其他

    /**
     * Cleared before each request and set again at the end of its callback; the bottom listener
     * checks it so only one append runs at a time, while pull-down does not check it.
     */
    private boolean httpComplete = true;
    private RelativeLayout relativeLayout;
    /**
     * This page's cache file. Each constructor sets it before initView, which reads the cache from
     * it; the adapter writes the same file.
     */
    private String FileName;
    private TextView threeMonthText;
    private TextView oneYearText;
    private TextView textView;
    /**
     * When true, an empty reply to a first load or pull-down shows the preview choice instead of
     * the not-found text; a reply with items resets it.
     */
    private boolean isFirst = false;

    /**
     * Page for all news, titled with the all string and cached in all.obj.
     */
    public NewsInboxPage(Context context) {
        mContext = context;
        type = TYPE_ALL;
        FileName = "all.obj";
        me = LayoutInflater.from(context).inflate(R.layout.layout_newsinbox_page, null);
        initView(null);
    }

    /**
     * Page for one monitor item, titled with its name and cached in a file named after its ID.
     */
    public NewsInboxPage(Context context, String monitorID, String monitorItemName) {
        mContext = context;
        type = TYPE_MONITORITEM;
        monitorId = monitorID;
        FileName = monitorId + ".obj";
        me = LayoutInflater.from(context).inflate(R.layout.layout_newsinbox_page, null);
        initView(monitorItemName);
    }

    /**
     * @Description:下拉刷新监听器
     */
    private OnDownRefreshListener getOnDownRefreshListener() {
        return new OnDownRefreshListener() {

            @Override
            public void onRefresh() {
                // Re-enables bottom loading, which an earlier short or empty page may have
                // switched off.
                requestHttp(TYPE_DOWN_REFRESH);
                if (listView != null) {
                    listView.setBottomRefreshable(true);
                }
            }
        };
    }

    /**
     * @Description:上拉刷新监听器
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

    private void initView(String monitorItemName) {
        textView = (TextView) me.findViewById(R.id.newsinbox_page_text);
        listView = (DownRefreshListView) me.findViewById(R.id.newsinbox_page_list);
        listView.setBottomRefreshable(true);
        relativeLayout = (RelativeLayout) me.findViewById(R.id.first_into_relative);
        threeMonthText = (TextView) me.findViewById(R.id.three_months_text);
        oneYearText = (TextView) me.findViewById(R.id.one_year_text);
        // A null name means the all-news page.
        if (monitorItemName != null) {
            textView.setText(monitorItemName);
        } else {
            textView.setText(Utils.getResString(R.string.all));
        }

        // The title text stays visible until items arrive; it also carries the not-found message.
        textView.setVisibility(View.VISIBLE);

        // Without a cache the list still gets its adapter and refresh listeners, so a failed or
        // empty first load can be pulled again.
        listData = Utils.fetchDataFromFile(NewsObject.class, FileName);

        // For example, 23 cached items give (23+9)/10+1 = 4, so the first bottom refresh asks for
        // page 4.
        if (listData != null && listData.size() != 0) {
            textView.setVisibility(View.INVISIBLE);
            // The cache holds the pages loaded so far (10 a page), so paging goes on after them.
            pageNumber = (listData.size() + 9) / 10 + 1;
            setListView();
        } else {
            listData = new ArrayList<NewsObject>();
            setListView();
            // When its reply has items, the normal load replaces the empty list and calls
            // setListView again.
            requestHttp(TYPE_NORMAL);
        }

    }

    /**
     * @Description:请求网络更新网络媒体列表
     * @param refreshType
     */
    private void requestHttp(final int refreshType) {
        // Runs once the request finishes; it changes listData in place, so the adapter holding the
        // same list sees the change.
        HttpCallbackListener callback = new HttpCallbackListener() {
            @Override
            public void onHttpcallback(String response) {
                if (response == null || response.length() == 0) {
                    if (refreshType == TYPE_BOTTOM_REFRESH) {
                        // Rolls back the post-increment so the next bottom refresh asks for the
                        // same page again, after a failure or the empty reply of no network.
                        pageNumber--;
                    }
                }

                if (response != null && response.length() > 0) {
                    allNewsJsonObject = Utils.parseJson(response, AllNewsJsonObject.class);

                    // Only a reply with at least one item changes listData and the cache; an empty
                    // or unparsable reply goes to the else branch.
                    if (allNewsJsonObject != null && allNewsJsonObject.getItems().size() > 0) {
                        if (refreshType == TYPE_NORMAL) {
                            listData.clear();
                            listData.addAll(allNewsJsonObject.getItems());
                            // A normal load calls setListView; the refresh types rely on
                            // notifyDataSetChanged below.
                            setListView();
                        } else if (refreshType == TYPE_DOWN_REFRESH) {
                            listData.clear();
                            listData.addAll(allNewsJsonObject.getItems());
                        } else if (refreshType == TYPE_BOTTOM_REFRESH) {
                            listData.addAll(allNewsJsonObject.getItems());
                            // A page with fewer than 5 items is taken as the last one; for
                            // example, 3 items are appended, then bottom loading stops and the
                            // toast shows.
                            if (allNewsJsonObject.getItems().size() < 5) {// 全部更新完

                                listView.setBottomRefreshable(false);
                                Toast.makeText(mContext, Utils.getResString(R.string.all_news_added), Toast.LENGTH_LONG).show();
                            }
                        }
                        // The whole list, including appended pages, is written back so the next
                        // start resumes from it.
                        Utils.storeDataToFile(listData, FileName);
                        textView.setVisibility(View.INVISIBLE);
                        relativeLayout.setVisibility(View.INVISIBLE);
                        setFirst(false);
                    } else {
                        // An empty append means there are no more pages, so bottom loading is
                        // switched off.
                        if (refreshType == TYPE_BOTTOM_REFRESH) {
                            Toast.makeText(mContext, Utils.getResString(R.string.all_news_added), Toast.LENGTH_LONG).show();
                            if (listView != null) {
                                listView.setBottomRefreshable(false);
                            }

                        } else if (isFirst()) {
                            // Shows the preview choice and routes both options to this page's
                            // onClick.
                            relativeLayout.setVisibility(View.VISIBLE);
                            threeMonthText.setOnClickListener(NewsInboxPage.this);
                            oneYearText.setOnClickListener(NewsInboxPage.this);
                        } else {
                            // Appended to the title text once; a repeated empty result (a pull
                            // on the empty list) leaves it.
                            String unfind = "\n" + Utils.getResString(R.string.unfind_news);
                            if (!textView.getText().toString().endsWith(unfind))
                                textView.setText(textView.getText() + unfind);
                        }
                    }

                }

                // Pull-down and append changed listData without calling setListView, so they must
                // end the refresh indicator and redraw here.
                if (refreshType == TYPE_DOWN_REFRESH || refreshType == TYPE_BOTTOM_REFRESH) {
                    listView.onRefreshComplete();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Every reply path, including a failed one, ends here, so dialogs close and the
                // next append is allowed.
                UIManager.cancelAllProgressDialog();
                httpComplete = true;
            }
        };

        httpComplete = false;
        MyApplication application = (MyApplication) mContext.getApplicationContext();
        RequestParams params = new RequestParams(application, false);
        // The all type calls the all-inbox method; the item type calls the directory-and-item
        // method and adds monitorID.
        switch (this.type) {
        case TYPE_ALL:
            params.methodName = Constants.GetInboxByAllForJson;
            break;
        case TYPE_MONITORITEM:
            params.methodName = Constants.GetInboxByDirectoryAndItemForJson;
            params.paramsMap.put("monitorID", monitorId);
            break;
        }
        params.paramsMap.put("pageSize", Constants.pageSize);
        // A first load or a pull-down always restarts from page 1.
        if (refreshType == TYPE_NORMAL || refreshType == TYPE_DOWN_REFRESH) {
            pageNumber = 1;
        }

        // Post-increment: after a normal load sends 1, pageNumber is 2; the next append sends 2
        // and leaves 3, and a failed append steps it back to 2.
        params.paramsMap.put("pageNumber", pageNumber++ + "");

        // Pull-down passes false as the last argument; the other kinds pass true.
        if (refreshType == TYPE_DOWN_REFRESH) {
            WebService.requestAsynHttp(params, callback, false);
        } else {
            WebService.requestAsynHttp(params, callback, true);
        }
    }

    String keywords;
    String anywords;
    String noContainKeyword;
    String isAllMatching;

    /**
     * Stores the monitor item terms that requestPreview sends; they are null until this is called.
     */
    public void setMonitorItemData(String keywords, String anywords, String noContainKeyword, String isAllMatching) {
        this.keywords = keywords;
        this.anywords = anywords;
        this.noContainKeyword = noContainKeyword;
        this.isAllMatching = isAllMatching;
    }

    /**
     * @Description:请求监控项预览，成功后重新加载列表
     * @param type 0：近三个月，1：近一年
     */
    private void requestPreview(final int type) {
        // On a reply whose message equals "sucess" ignoring case, the list is reloaded with a
        // normal request; any other reply only closes the dialogs.
        HttpCallbackListener callback = new HttpCallbackListener() {
            @Override
            public void onHttpcallback(String response) {

                if (response != null && response.length() > 0) {
                    ResultJsonObject resultJsonObject = Utils.parseJson(response, ResultJsonObject.class);
                    if (resultJsonObject != null && resultJsonObject.getMessage().equalsIgnoreCase("sucess")) {
                        requestHttp(TYPE_NORMAL);
                    }
                }
                UIManager.cancelAllProgressDialog();
            }
        };

        MyApplication application = (MyApplication) mContext.getApplicationContext();
        RequestParams params = new RequestParams(application, false);
        params.methodName = Constants.AddPreviewForJson;
        params.paramsMap.put("monitorID", monitorId);
        params.paramsMap.put("keywords", keywords);
        params.paramsMap.put("anywords", anywords);
        params.paramsMap.put("noContainKeyword", noContainKeyword);
        params.paramsMap.put("isAllMatching", isAllMatching);

        // The end date is today as yyyy-MM-dd, and DateUtil gives the start date for the chosen
        // span.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (type == 0) {
            params.paramsMap.put("sDate", DateUtil.get3MonthAgoDate());
            params.paramsMap.put("eDate", format.format(new Date()));
        } else if (type == 1) {
            params.paramsMap.put("sDate", DateUtil.get1YearAgoDate());
            params.paramsMap.put("eDate", format.format(new Date()));
        }

        WebService.requestAsynHttp(params, callback, true);

    }

    /**
     * Called from initView and after each normal load that returns items; the adapter is created
     * once and reused, and it gets the same list and cache file name so it works on this page's
     * data.
     */
    private void setListView() {
        if (mAdapter == null) {
            mAdapter = new NewsPostTimeAdapter(this.mContext);
        }
        mAdapter.setListData(listData);
        mAdapter.setType(NewsPostTimeAdapter.TYPE_INBOX);
        mAdapter.setFileName(FileName);
        mAdapter.setListView(listView);
        listView.setAdapter(mAdapter);
        // The listeners are replaced on each call, so repeated calls leave one of each.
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
                    intent.setClass(NewsInboxPage.this.mContext, NewsDetailActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public View getView() {
        return me;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Handles only the two preview choices, passing 0 for three months and 1 for one year.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.three_months_text:
            requestPreview(0);
            break;
        case R.id.one_year_text:
            requestPreview(1);
            break;
        default:
            break;
        }
    }

}
