package com.renralor.newsmonitor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.renralor.newsmonitor.listener.SizeCallBack;

import java.io.Serializable;

/**
 * 滑动菜单：菜单在下层(leftMenuView)，本层依次放透明阴影条和主界面，
 * 滚到0露出菜单，滚到阴影条宽度处只显示主界面。
 * 作为Intent的"slidingmenu"在进程内传递，自身字段均为transient。
 */
public class SlidingMenu extends HorizontalScrollView implements Serializable {

	/** 菜单是否显示 */
	public static boolean menuOut = false;

	private transient View[] children;
	/** 尺寸设好后，下次布局时滚到主界面 */
	private transient boolean scrollPending;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param children 0为透明阴影条，1为主界面
	 * @param sizeCallBack 第一次全局布局后给出各子View的尺寸
	 * @param menu 下层的菜单
	 */
	public void initViews(final View[] children, final SizeCallBack sizeCallBack, View menu) {
		this.children = children;
		menuOut = false;
		ViewGroup parent = (ViewGroup) getChildAt(0);
		for (View child : children) {
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				sizeCallBack.onGlobalLayout();
				int[] dims = new int[2];
				for (int i = 0; i < children.length; i++) {
					sizeCallBack.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					children[i].setLayoutParams(new LinearLayout.LayoutParams(dims[0], dims[1]));
				}
				scrollPending = true;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (scrollPending) {
			scrollPending = false;
			scrollTo(children[0].getWidth(), 0);
		}
	}

	/** 菜单按钮：显示或隐藏菜单 */
	public void clickMenuBtn() {
		if (menuOut) {
			closeMenu();
		} else {
			menuOut = true;
			scrollTo(0, 0);
		}
	}

	/** 主界面换成view，并关闭菜单 */
	public void setBody(View view) {
		ViewGroup body = (ViewGroup) children[1];
		body.removeAllViews();
		body.addView(view);
		view.setVisibility(View.VISIBLE);
		closeMenu();
	}

	private void closeMenu() {
		menuOut = false;
		scrollTo(children[0].getWidth(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (menuOut && children != null) {
			// 阴影条下是菜单，触摸交给下层
			if (ev.getX() < children[0].getWidth() - getScrollX()) {
				return false;
			}
			// 点右侧露出的主界面关闭菜单
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				closeMenu();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，横向滑动留给列表项
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 主界面没处理的触摸也不漏到下层菜单
		return true;
	}
}
