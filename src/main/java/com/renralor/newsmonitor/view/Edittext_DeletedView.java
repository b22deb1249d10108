package com.renralor.newsmonitor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.renralor.newsmonitor.R;

/**
 * 右侧带删除按钮的输入框，点删除清空输入
 */
public class Edittext_DeletedView {

	private View view;

	public Edittext_DeletedView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.layout_corner_deleted_edittext, null);
		final EditText editText = (EditText) view.findViewById(R.id.edit_text);
		view.findViewById(R.id.edit_text_right_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}

	public View getView() {
		return view;
	}
}
