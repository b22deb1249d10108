/*
 * Pins the title of the section shown at the top of a pull-down refresh list over its first row.
 * The title view passed to setTitle is measured, laid out and drawn by hand in dispatchDraw. On
 * each scroll and each draw, updateTitle turns the first visible row into an adapter position and
 * asks the DailyAdapter for a state and the title text. In state 2 the title is shifted up so that
 * its bottom follows the first row's bottom. With any other adapter the title stays hidden.
 */
package com.renralor.newsmonitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.renralor.newsmonitor.view.adapter.DailyAdapter;

/**
 * 顶部固定显示当前分组标题的下拉刷新列表，标题由DailyAdapter填写和定位
 */
public class TitleBarListView extends DownRefreshListView {

	private View titleView;
	private DailyAdapter adapter;
	/** 0不显示，1显示在顶部，2被下一组推上去 */
	private int titleState;

	public TitleBarListView(Context context) {
		super(context);
	}

	public TitleBarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(View view) {
		titleView = view;
		titleView.setVisibility(View.GONE);
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A non-DailyAdapter leaves this null, which keeps the title state at 0 and the title view
		// gone.
		this.adapter = adapter instanceof DailyAdapter ? (DailyAdapter) adapter : null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// firstVisibleItem counts header views, so subtracting them gives the adapter position. It
		// is negative while a header is still the first row, which hides the title.
		updateTitle(firstVisibleItem - getHeaderViewsCount());
	}

	/** 按第一个可见数据行填写标题 */
	private void updateTitle(int position) {
		if (titleView == null) {
			return;
		}
		// Reset first, so that a missing adapter or an out-of-range position ends in state 0.
		titleState = 0;
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			titleState = adapter.getTitleState(position);
			if (titleState != 0) {
				adapter.setTitleText(titleView, position);
			}
		}
		titleView.setVisibility(titleState == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (titleView == null) {
			return;
		}
		// Recomputed on every draw, so the state and text match the rows just drawn and not only
		// the last scroll callback.
		updateTitle(getFirstVisiblePosition() - getHeaderViewsCount());
		if (titleState == 0) {
			return;
		}
		// The width is fixed to the list's width and the height is left free, so the title takes
		// its own natural height.
		titleView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = titleView.getMeasuredHeight();
		titleView.layout(0, 0, getWidth(), height);
		int top = 0;
		View first = getChildAt(0);
		// 本组最后一行时，标题随该行底边上移
		if (titleState == 2 && first != null && first.getBottom() < height) {
			// Example: with a title 40 high and a first row whose bottom is at 25, top is -15, so
			// the title's bottom meets the row's bottom. While that bottom is at 40 or more, the
			// title stays at 0.
			top = first.getBottom() - height;
		}
		// Save and restore keep the translation from shifting anything drawn after the title.
		canvas.save();
		canvas.translate(0, top);
		titleView.draw(canvas);
		canvas.restore();
	}
}
