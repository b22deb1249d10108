/*
 * Drives a three-level expandable menu from one flat list of row maps. Each map carries a type
 * (MAIN, SUB1 or SUB2), its content, an "isshow" expanded flag, and optionally a group key with a
 * sub list. Tapping an arrow calls addView or removeView, which insert a row's children right
 * after it or take them out, then refresh the list. getView picks one of three layouts by type and
 * binds it. On SUB2 rows a rightward fling slides in a delete/edit panel, and only one panel is
 * visible at a time. Callers set the data with setAdapterData before the list asks for rows, and
 * set the top-level rows with setMainListData so collapsing a main row can restore them.
 */
package com.renralor.newsmonitor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.DownRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Values stored under TYPE: SUB1 and SUB2 pick their own layouts in getItemViewType, and any
	 * other value falls back to the main layout.
	 */
	public static final String MAIN = "main";
	public static final String SUB1 = "sub1";
	public static final String SUB2 = "sub2";
	public static final String SECTION_ITEM = "section_item";
	/**
	 * Key whose value identifies a row for addView and removeView; the first row whose value
	 * equals the given string is the one expanded or collapsed.
	 */
	public static final String SECTION_GROUP = "section_group";
	public static final String TYPE = "type";
	/**
	 * Holds a String title for main rows, a MonitorContentsObject for SUB1 rows and a
	 * MonitorItemObject for SUB2 rows, matching the casts in getView.
	 */
	public static final String ITEM_CONTENT = "ITEM_CONTENT";
	/**
	 * Key for the list of child row maps that addView splices in after the row and removeView
	 * takes out again.
	 */
	public static final String SUB_LIST = "sub_list";
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, Object>> listData;
	private static final int TYPE_MAIN = 0;
	private static final int TYPE_SUB1 = 1;
	private static final int TYPE_SUB2 = 2;
	/**
	 * Must equal the number of distinct values getItemViewType returns, so ListView only hands
	 * back recycled views holding the matching holder class.
	 */
	private static final int TYPE_COUNT = 3;
	/**
	 * Hiding this before a new panel is shown keeps at most one SUB2 panel visible.
	 */
	private RelativeLayout lastAnimationLayout;// 上一个手势动画的relativelayout
	/**
	 * removeView keeps only rows contained in this list when a main row collapses; if it is null,
	 * collapsing a main row leaves listData unchanged.
	 */
	ArrayList<HashMap<String, Object>> mainList = null;// 原始第一级列表数据
	/**
	 * Set when a main row expands so the SUB1 rows about to appear run their layout animation;
	 * cleared when a SUB1 row expands or the main row collapses.
	 */
	boolean isSub1 = false;// 第一个扩展列表是否刷新动画
	boolean isSub2 = false;// 第二个扩展列表是否刷新动画
	/**
	 * Receives the detector of the last touched SUB2 row; it may stay null, and touches are then
	 * handled only by the row itself.
	 */
	DownRefreshListView parentListView;// 父ListView
	OnMonitorItemListener onMonitorItemListener;// 监测内容点击的监听器

	public MenuAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**设置子列表点击事件监听器
	 */
	public void setOnMonitorItemListener(
			OnMonitorItemListener onMonitorItemListener) {
		this.onMonitorItemListener = onMonitorItemListener;
	}

	/**设置子列表的点击事件
	 */
	private OnClickListener SetClickListener(
			final HashMap<String, Object> presentItem) {
		// The returned listener collapses the row's group through removeView when "isshow" is true
		// and expands it through addView otherwise. It then flips the flag and swaps the arrow
		// drawable on the pressed view. The map must hold a Boolean under "isshow", or unboxing
		// throws.
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((Boolean) (presentItem.get("isshow"))) {
					removeView((String) presentItem.get(SECTION_GROUP));
					presentItem.put("isshow", false);

					v.setBackgroundResource(R.drawable.downaccessory);
					if (presentItem.get(TYPE).equals(MAIN)) {
						isSub1 = false;
					} else if (presentItem.get(TYPE).equals(SUB1)) {
						isSub2 = false;
					}
				} else {
					addView((String) presentItem.get(SECTION_GROUP));
					presentItem.put("isshow", true);
					v.setBackgroundResource(R.drawable.upaccessory);
					// Expanding a main row turns animation on for the SUB1 rows it reveals.
					// Expanding a SUB1 row turns it off, so the SUB1 rows already shown do not
					// replay it.
					if (presentItem.get(TYPE).equals(MAIN)) {
						isSub1 = true;
						isSub2 = true;
					} else if (presentItem.get(TYPE).equals(SUB1)) {
						isSub1 = false;
						isSub2 = true;
					}
				}

			}
		};

	}

	/**设置子列表Item的滑动手势识别器
	 */
	private GestureDetector getGestureDetector(final View mView) {
		// A new detector per bind, tied to that row's view, so the fling handler animates the
		// panel inside this row.
		return new GestureDetector(mContext, getonGestureListener(mView));
	}

	/**设置子列表Item的触摸监听器
	 */
	private OnTouchListener getListOnTouchListener(
			final GestureDetector gestureDetector) {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Registers this row's detector with the parent list on every touch. The event is
				// then fed to the detector, and its result decides whether the touch counts as
				// consumed.
				if (parentListView != null) {
					parentListView.setPresentGesture(gestureDetector);
				}
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	/**设置Item中删除和修改按钮的点击监听器
	 */
	private OnClickListener getclickListener(
			final HashMap<String, Object> presentItem) {
		// Delete and edit share this listener; the receiver tells them apart by the view passed
		// along with the row map.
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onMonitorItemListener != null) {
					onMonitorItemListener.onClick(presentItem, v);
				}
			}
		};
	}

	/**设置手势识别改变的监听器
	 */
	private android.view.GestureDetector.OnGestureListener getonGestureListener(
			final View mView) {
		return new android.view.GestureDetector.OnGestureListener() {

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
				// A fling counts when the finger moved more than 50 px right and less than 150 px
				// vertically. For example, start (10,100) and end (80,160) give dx 70 and dy 60,
				// so the panel slides in.
				if (e1 != null && e2 != null) {
					try {
						if (e2.getX() - e1.getX() > 50
								&& Math.abs(e1.getY() - e2.getY()) < 150) {
							// Starts one full own width to the left (-1 relative to self) and ends
							// at the laid-out position, over 300 ms.
							TranslateAnimation mTranslateAnimation = new TranslateAnimation(
									Animation.RELATIVE_TO_SELF, -1,
									Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, 0,
									Animation.RELATIVE_TO_SELF, 0);
							mTranslateAnimation.setDuration(300);
							RelativeLayout mLayout = (RelativeLayout) mView
									.findViewById(R.id.menu_item_sub2_inner_relative);
							mLayout.setAnimation(mTranslateAnimation);
							// The previously revealed panel is hidden first; the reference then
							// moves to this row's panel.
							if (lastAnimationLayout != null) {
								lastAnimationLayout
										.setVisibility(View.INVISIBLE);
							}

							lastAnimationLayout = mLayout;

							lastAnimationLayout.setVisibility(View.VISIBLE);
							mTranslateAnimation.startNow();
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		};
	}

	/**将组内项目添加
	 */
	public void addView(String section_group) {
		// Finds the first row whose group key matches and inserts its sub list right after it, so
		// children follow their parent. For example, a parent at index 2 with three children puts
		// them at 3, 4 and 5 and shifts later rows down by three. With no match or a null sub list
		// nothing is inserted, but the list still refreshes. Calling it twice for one group
		// inserts the children twice.
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).get(SECTION_GROUP) != null
					&& listData.get(i).get(SECTION_GROUP)
							.equals(section_group)) {

				ArrayList<HashMap<String, Object>> sub_list = (ArrayList<HashMap<String, Object>>) listData
						.get(i).get(SUB_LIST);
				if (sub_list != null) {
					listData.addAll(i + 1, sub_list);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setAdapterData is called the list shows no rows; every other method reads
		// listData directly and needs it set.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed through the adapter; this returns null for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row must have a TYPE value, since equals is called on it.
		return listData.get(position).get(TYPE).equals(SUB1) ? TYPE_SUB1
				: listData.get(position).get(TYPE).equals(SUB2) ? TYPE_SUB2
						: TYPE_MAIN;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is built only when no recycled view is given. A recycled convertView comes from
		// a row of the same view type, so its tag already holds the right holder class.
		final int type = getItemViewType(position);
		MainItemHolder mainitemholder = null;
		Sub1ItemHolder sub1ItemHolder = null;
		Sub2ItemHolder sub2ItemHolder = null;
		final HashMap<String, Object> presentItem = listData.get(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_MAIN:
				convertView = inflater.inflate(R.layout.layout_menu_item_main, null);
				mainitemholder = new MainItemHolder();
				mainitemholder.leftImg = (ImageView) convertView
						.findViewById(R.id.menu_item_left_logo);
				mainitemholder.title = (TextView) convertView
						.findViewById(R.id.menu_item_name);
				mainitemholder.rightTx = (TextView) convertView
						.findViewById(R.id.menu_item_right);
				convertView.setTag(mainitemholder);
				break;
			case TYPE_SUB1:
				convertView = inflater.inflate(R.layout.layout_menu_item_sub1, null);
				sub1ItemHolder = new Sub1ItemHolder();
				sub1ItemHolder.title = (TextView) convertView
						.findViewById(R.id.menu_item_sub1_name);
				sub1ItemHolder.rightTx = (TextView) convertView
						.findViewById(R.id.menu_item_sub1_right);
				sub1ItemHolder.mainRelative = (RelativeLayout) convertView
						.findViewById(R.id.menu_item_sub1_relative);
				convertView.setTag(sub1ItemHolder);
				break;
			case TYPE_SUB2:
				convertView = inflater.inflate(R.layout.layout_menu_item_sub2, null);
				sub2ItemHolder = new Sub2ItemHolder();
				sub2ItemHolder.title = (TextView) convertView
						.findViewById(R.id.menu_item_sub2_name);
				sub2ItemHolder.delete = (ImageView) convertView
						.findViewById(R.id.menu_item_sub2_delete);
				sub2ItemHolder.edit = (ImageView) convertView
						.findViewById(R.id.menu_item_sub2_edit);
				sub2ItemHolder.mainRelative = (RelativeLayout) convertView
						.findViewById(R.id.menu_item_sub2_relative);
				sub2ItemHolder.imageRelative = (RelativeLayout) convertView
						.findViewById(R.id.menu_item_sub2_inner_relative);
				convertView.setTag(sub2ItemHolder);
				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_MAIN:
				mainitemholder = (MainItemHolder) convertView.getTag();
				break;
			case TYPE_SUB1:
				sub1ItemHolder = (Sub1ItemHolder) convertView.getTag();
				break;
			case TYPE_SUB2:
				sub2ItemHolder = (Sub2ItemHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		switch (type) {
		case TYPE_MAIN:
			mainitemholder.title.setText((String) (presentItem.get(ITEM_CONTENT)));
			mainitemholder.leftImg.setBackgroundResource((Integer) presentItem
					.get("titleimage"));
			// The daily-report row is found by comparing its title with the localized string. Its
			// count badge comes from the application object, and "0" hides it.
			if (presentItem.get(ITEM_CONTENT).equals(
					Utils.getResString(R.string.dailyreport))) {
				String num = ((MyApplication) mContext.getApplicationContext())
						.getNegativeCount();
				if (!"0".equals(num)) {
					mainitemholder.rightTx
							.setText(num);
					mainitemholder.rightTx
							.setBackgroundResource(R.drawable.shape_corners_jingjie);
					((RelativeLayout.LayoutParams) mainitemholder.rightTx
							.getLayoutParams()).rightMargin = SlidingMenuActivity
							.dip2px(mContext, 20);
					((RelativeLayout.LayoutParams) mainitemholder.rightTx
							.getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
					((RelativeLayout.LayoutParams) mainitemholder.rightTx
							.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
					mainitemholder.rightTx.setTextColor(Color.WHITE);
					mainitemholder.rightTx.setOnClickListener(null);
					mainitemholder.rightTx.setClickable(false);
					// The count must be a decimal integer string, or parseInt throws. For example,
					// "7" gets 8 dp padding on each side, while "12" gets 3 dp.
					if (Integer
							.parseInt(num) < 10) {
						int p = SlidingMenuActivity.dip2px(mContext, 8);
						mainitemholder.rightTx.setPadding(p, 0, p, 0);
					} else {
						int p = SlidingMenuActivity.dip2px(mContext, 3);
						mainitemholder.rightTx.setPadding(p, 0, p, 0);
					}
					mainitemholder.rightTx.setVisibility(View.VISIBLE);
				} else {
					mainitemholder.rightTx.setVisibility(View.INVISIBLE);
				}
			} else if (presentItem.get(ITEM_CONTENT).equals(
					Utils.getResString(R.string.news_inbox))) {
				// The news-inbox row turns rightTx into a 70 × 30 dp expand toggle flush right.
				// Views are recycled, so the daily-report branch must reset size, margin and
				// listener itself.
				if ((Boolean) (presentItem.get("isshow"))) {
					mainitemholder.rightTx
							.setBackgroundResource(R.drawable.upaccessory);
				} else {
					mainitemholder.rightTx
							.setBackgroundResource(R.drawable.downaccessory);
				}
				// A fresh listener per bind captures this row's map, so a recycled view never
				// toggles the row it showed before.
				mainitemholder.rightTx.setOnClickListener(SetClickListener(presentItem));
				mainitemholder.rightTx.setText("");
				((RelativeLayout.LayoutParams) mainitemholder.rightTx
						.getLayoutParams()).width = SlidingMenuActivity.dip2px(
						mContext, 70);
				((RelativeLayout.LayoutParams) mainitemholder.rightTx
						.getLayoutParams()).height = SlidingMenuActivity.dip2px(
						mContext, 30);
				((RelativeLayout.LayoutParams) mainitemholder.rightTx
						.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				((RelativeLayout.LayoutParams) mainitemholder.rightTx
						.getLayoutParams()).rightMargin = 0;
				mainitemholder.rightTx.setVisibility(View.VISIBLE);
			} else {
				mainitemholder.rightTx.setVisibility(View.INVISIBLE);
			}
			break;
		case TYPE_SUB1:
			MonitorContentsObject monitorContentsObject1 = (MonitorContentsObject) presentItem
					.get(ITEM_CONTENT);
			// Animates only while a main row's expansion is in progress; see isSub1.
			if (isSub1) {
				sub1ItemHolder.mainRelative.scheduleLayoutAnimation();
			}
			sub1ItemHolder.title.setText(monitorContentsObject1.getDescription());
			// The arrow reflects the map's flag; removeView resets these flags when the parent
			// main row collapses.
			if ((Boolean) (presentItem.get("isshow"))) {
				sub1ItemHolder.rightTx
						.setBackgroundResource(R.drawable.upaccessory);
			} else {
				sub1ItemHolder.rightTx
						.setBackgroundResource(R.drawable.downaccessory);
			}
			sub1ItemHolder.rightTx.setOnClickListener(SetClickListener(presentItem));
			break;
		case TYPE_SUB2:
			MonitorItemObject monitorItemObject = (MonitorItemObject) presentItem
					.get(ITEM_CONTENT);
			sub2ItemHolder.title.setText(monitorItemObject.getName());
			// The touch listener and detector are replaced on each bind, so gestures always act on
			// the row currently shown.
			sub2ItemHolder.mainRelative
					.setOnTouchListener(getListOnTouchListener(getGestureDetector(sub2ItemHolder.mainRelative)));
			// Each bind starts with the delete/edit panel hidden, so a recycled row does not show
			// a panel revealed for another row.
			sub2ItemHolder.imageRelative.setVisibility(View.INVISIBLE);
			sub2ItemHolder.delete.setOnClickListener(getclickListener(presentItem));
			sub2ItemHolder.edit.setOnClickListener(getclickListener(presentItem));
			break;

		default:
			break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**将组内数据移除
	 */
	public void removeView(String section_group) {
		// Finds the first row with a matching group key. For a main row it marks each child in its
		// sub list collapsed and then keeps only rows in mainList, dropping every expanded level
		// at once. For a SUB1 row it removes the maps of its sub list. Other types are left as
		// they are, and the list refreshes either way.
		for (int i = 0; i < listData.size(); i++) {
			if (listData.get(i).get(SECTION_GROUP) != null
					&& listData.get(i).get(SECTION_GROUP)
							.equals(section_group)) {
				if (listData.get(i).get(TYPE).equals(MAIN)) {
					ArrayList<HashMap<String, Object>> sub_list = (ArrayList<HashMap<String, Object>>) listData
							.get(i).get(SUB_LIST);
					if (sub_list != null) {
						for (int j = 0; j < sub_list.size(); j++) {
							// Resets the children's flags so that re-expanding the main row shows
							// its SUB1 rows collapsed, with down arrows.
							sub_list.get(j).put("isshow", false);
						}
					}
					if (mainList != null) {
						listData.retainAll(mainList);
					}
				} else if (listData.get(i).get(TYPE).equals(SUB1)) {
					listData.removeAll((ArrayList<HashMap<String, Object>>) listData
							.get(i).get(SUB_LIST));
				}
				break;
			}

		}
		notifyDataSetChanged();
	}

	/**设置列表的数据集合
	 */
	public void setAdapterData(ArrayList<HashMap<String, Object>> listData) {
		// The adapter keeps this list and changes it itself in addView and removeView, so the
		// caller's list changes too; nothing is refreshed here.
		this.listData = listData;
	}

	/**设置父ListView
	 */
	public void setListView(DownRefreshListView parentListView) {
		this.parentListView = parentListView;
	}

	/**设置未展开列表的集合
	 */
	public void setMainListData(ArrayList<HashMap<String, Object>> mainList) {
		this.mainList = mainList;
	}

	static final class MainItemHolder {
		public TextView title;
		public TextView rightTx;
		public ImageView leftImg;

	}

	static final class Sub1ItemHolder {
		public TextView title;
		public TextView rightTx;
		public RelativeLayout mainRelative;
	}

	/**
	 * imageRelative is the delete/edit panel a fling reveals; getView hides it on each bind.
	 */
	static final class Sub2ItemHolder {
		public TextView title;
		public ImageView delete;
		public ImageView edit;
		public RelativeLayout mainRelative;
		public RelativeLayout imageRelative;
	}

	/**
	 * Receives the row map and the pressed view, either delete or edit.
	 */
	public interface OnMonitorItemListener {
		void onClick(HashMap<String, Object> presentItem, View view);
	}

}
