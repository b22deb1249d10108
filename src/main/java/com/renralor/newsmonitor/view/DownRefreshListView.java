package com.renralor.newsmonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.listener.OnDownRefreshListener;
import com.renralor.newsmonitor.listener.OnScrollToBottomListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：头部(downrefresh_head)是第0行，平时以负的上边距藏起；
 * 滚到底部时通知OnScrollToBottomListener。
 */
public class DownRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private int headHeight;
	private int state = DONE;
	private boolean recording;
	private int startY;
	private boolean headRefreshable = true;
	private boolean bottomRefreshable;
	/** 上次通知底部刷新时的末行，同一行不重复通知 */
	private int lastBottomPosition = -1;
	private OnDownRefreshListener refreshListener;
	private OnScrollToBottomListener bottomListener;
	private GestureDetector presentGesture;

	public DownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public DownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.downrefresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		changeState(DONE);
		setOnScrollListener(this);
	}

	public void setOnDownRefreshListener(OnDownRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
		bottomListener = listener;
	}

	public void setisHeadRefreshable(boolean refreshable) {
		headRefreshable = refreshable;
	}

	public void setBottomRefreshable(boolean refreshable) {
		bottomRefreshable = refreshable;
	}

	/** 当前被触摸的列表项的手势识别器，列表收到的触摸也交给它 */
	public void setPresentGesture(GestureDetector gestureDetector) {
		presentGesture = gestureDetector;
	}

	/** 刷新完成：收起头部，更新最后刷新时间 */
	public void onRefreshComplete() {
		changeState(DONE);
		lastUpdatedTextView.setText(getContext().getString(R.string.last_refresh)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (presentGesture != null) {
			presentGesture.onTouchEvent(ev);
		}
		if (headRefreshable && refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recording = atTop();
				startY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				if (!recording && atTop()) {
					recording = true;
					startY = y;
				}
				if (recording) {
					int pull = y - startY;
					if (pull <= 0) {
						if (state != DONE) {
							changeState(DONE);
						}
					} else {
						changeState(pull > headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				if (state == RELEASE_TO_REFRESH) {
					changeState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					changeState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 是否在顶部：藏起的头部高为0，可能已不算可见行 */
	private boolean atTop() {
		int first = getFirstVisiblePosition();
		return first == 0 || first == 1 && getChildAt(0) != null
				&& getChildAt(0).getTop() >= getListPaddingTop();
	}

	private void changeState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		int tips = R.string.down_refresh;
		if (state == RELEASE_TO_REFRESH) {
			tips = R.string.loosen_refresh;
		} else if (state == REFRESHING) {
			tips = R.string.refreshing;
		}
		tipsTextView.setText(tips);
		if (state == DONE) {
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (state == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkBottom(getLastVisiblePosition(), getCount(), true);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		checkBottom(firstVisibleItem + visibleItemCount - 1, totalItemCount, !atTop());
	}

	/**
	 * 末行进入视野时通知底部刷新，同一末行只通知一次；列表仍在顶部时只在滑动停下时通知
	 */
	private void checkBottom(int lastVisible, int total, boolean scrolled) {
		if (total <= getHeaderViewsCount() || lastVisible != total - 1) {
			lastBottomPosition = -1;
		} else if (scrolled && bottomRefreshable && bottomListener != null
				&& lastVisible != lastBottomPosition) {
			lastBottomPosition = lastVisible;
			bottomListener.bottomRefresh();
		}
	}
}
