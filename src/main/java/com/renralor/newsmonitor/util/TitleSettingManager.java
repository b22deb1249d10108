package com.renralor.newsmonitor.util;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.R;

/**
 * Fills an included layout_main_topbar: title, left button and an optional right button.
 */
public class TitleSettingManager {
	private View leftBtn;
	private TextView midText;
	private View rightBtn;

	public TitleSettingManager(RelativeLayout topbar) {
		leftBtn = topbar.findViewById(R.id.menu_left_btn);
		midText = (TextView) topbar.findViewById(R.id.menu_mid_text);
		rightBtn = topbar.findViewById(R.id.menu_right_btn);
	}

	/** rightBackgroundResId -1 hides the right button */
	public void setTitleBar(String title, View.OnClickListener left, int rightBackgroundResId, View.OnClickListener right) {
		midText.setText(title);
		leftBtn.setOnClickListener(left);
		if (rightBackgroundResId == -1) {
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(rightBackgroundResId);
			rightBtn.setOnClickListener(right);
		}
	}
}
