/*
 * Shows category labels from a list of maps. A map whose Constants.TYPE is "all" shows the
 * localized "all" string, and any other map shows the name of the MonitorItemObject under
 * Constants.CONTENT. The row whose "isshow" is true is highlighted with a visible marker. Taps on
 * a label go to the registered ClickItemListenr with the row's position. Selection state is not
 * changed here, so the caller updates the maps and refreshes.
 */
package com.renralor.newsmonitor.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MonitorItemAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> listData;

	public MonitorItemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Captures the position at bind time. getView sets a new listener on each bind, so a recycled
	 * view always reports the position it currently shows.
	 */
	private OnClickListener getonClickListener(final int position) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener registered, taps are ignored.
				if (clickItemListener != null) {
					clickItemListener.onClick(v, position);
				}
			}
		};
	}

	public interface ClickItemListenr {
		void onClick(View view, int position);
	}

	private ClickItemListenr clickItemListener;

	public void setOnClickListener(ClickItemListenr clickItemListener) {
		this.clickItemListener = clickItemListener;
	}

	@Override
	public int getCount() {
		// The list is empty until setListData is called.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		// 显示所需的数据
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_newsinbox_horizontial_item, null);

			holder = new ViewHolder();
			holder.image = (TextView) convertView
					.findViewById(R.id.newsinbox_type_selected);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.newsinbox_type_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> map = listData.get(position);
		// Every map needs a non-null TYPE, since equals is called on it.
		if (map.get(Constants.TYPE).equals("all")) {
			holder.itemName.setText(Utils.getResString(R.string.all));
		} else {
			MonitorItemObject monitorItemObject = (MonitorItemObject) map
					.get(Constants.CONTENT);
			holder.itemName.setText(monitorItemObject.getName());
		}
		// The shown row is drawn at 20 sp with a bold paint flag, others at 18 sp without it. The
		// marker drawable is the same in both cases; only its visibility changes.
		if ((Boolean) (map.get("isshow"))) {
			holder.itemName.setTextSize(20);
			holder.itemName.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);// 粗体
			holder.image.setBackgroundResource(R.drawable.buttonselected);
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.itemName.setTextSize(18);
			// Clears only the bold bit, so the other paint flags stay as they are.
			holder.itemName.getPaint().setFlags(holder.itemName.getPaintFlags() & ~Paint.FAKE_BOLD_TEXT_FLAG);
			holder.image.setBackgroundResource(R.drawable.buttonselected);
			holder.image.setVisibility(View.INVISIBLE);
		}
		// Only the label text is clickable, not the whole row.
		holder.itemName.setOnClickListener(getonClickListener(position));
		return convertView;
	}

	static class ViewHolder {
		TextView itemName;
		TextView image;
	}

	/**
	 * Stores the caller's list itself; a refresh is up to the caller.
	 */
	public void setListData(ArrayList<HashMap<String, Object>> listData) {
		this.listData = listData;
	}
}
