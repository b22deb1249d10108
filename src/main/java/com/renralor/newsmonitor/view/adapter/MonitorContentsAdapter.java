/*
 * Shows folder rows from a list of maps, each holding a MonitorContentsObject under "itemObject"
 * and a Boolean under "isChoiced" that shows or hides a check image. Views are reused through a
 * holder kept as the view's tag. The caller supplies the list with setListData and refreshes the
 * list itself after changing it.
 */
package com.renralor.newsmonitor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.entity.MonitorContentsObject;

import java.util.ArrayList;
import java.util.HashMap;

public class MonitorContentsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> listData;

	public MonitorContentsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ContentsViewHolder holder;
		// 显示所需的数据
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_monitorcontents_item,
					null);
			holder = new ContentsViewHolder();
			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.contents_relativelayout);
			holder.name = (TextView) convertView.findViewById(R.id.contents_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.contents_ischoiced);
			convertView.setTag(holder);

		} else {
			holder = (ContentsViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> map = listData.get(position);
		
		// "isChoiced" must hold a Boolean, or unboxing throws. INVISIBLE rather than GONE keeps
		// the row's layout the same in both states.
		if ((Boolean) (map.get("isChoiced"))) {
			holder.image.setVisibility(View.VISIBLE);
		} else {
			holder.image.setVisibility(View.INVISIBLE);
		}

		holder.name.setText(((MonitorContentsObject) map.get("itemObject"))
				.getFolderName());
		return convertView;
	}

	static class ContentsViewHolder {
		public RelativeLayout relativeLayout;
		public TextView name;
		public ImageView image;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show after the next refresh.
	 */
	public void setListData(ArrayList<HashMap<String, Object>> listData) {
		this.listData = listData;
	}
}
