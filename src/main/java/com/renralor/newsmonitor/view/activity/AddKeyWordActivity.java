/*
 * Edits a comma-separated keyword list as a column of editable rows and sends the joined result
 * back to MonitorItemPage. On creation, init reads a title, a keyword string and an int type from
 * the intent extras. It splits the string on commas and adds one row per piece, or one empty row
 * when the string is null or empty. Save joins every non-blank row with commas, posts the text
 * through MonitorItemPage.handler with the type as the message what, then closes the screen.
 */
package com.renralor.newsmonitor.view.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.Edittext_DeletedView;

import java.util.ArrayList;

public class AddKeyWordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backButton, saveButton, addButton;
	private String keywordStr, title, keywords[];
	private TextView titleView;
	private LinearLayout linearLayout;
	/**
	 * The rows added so far.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private int type;

	/**
	 * Builds a row from Edittext_DeletedView and records it in views so getKeywords can read it
	 * back. The row is prefilled only when the keyword has non-whitespace text, and focus moves to
	 * the newest row.
	 */
	private void addEditTextView(String keyword) {
		View view=new Edittext_DeletedView(this).getView();
		if(keyword!=null && keyword.trim().length()>0)
			((EditText)view.findViewById(R.id.edit_text)).setText(keyword);
		linearLayout.addView(view);
		views.add(view);
		((EditText)view.findViewById(R.id.edit_text)).requestFocus();
	}
	/**
	 * Joins the text of each non-blank row in insertion order, then drops the trailing comma. Rows
	 * "a", " ", "b" give "a,b", and no filled rows give an empty string. Text is appended
	 * untrimmed, so spaces around a keyword survive.
	 */
	private String getKeywords(){
		StringBuffer buffer=new StringBuffer();
		EditText editText;
		int i;
		for(i=0;i<views.size();i++){
			editText=(EditText) views.get(i).findViewById(R.id.edit_text);
			if(editText.getText()!=null && editText.getText().toString().trim().length()!=0){
				buffer.append(editText.getText());
				buffer.append(",");
			}
		}
		if(buffer.length()>0)buffer.deleteCharAt(buffer.length()-1);
		return buffer.toString();
	}
	private void init(){
		findViewById(R.id.add_keywords_scrollview).setOnTouchListener(Utils.getOnTouchListener(this));
		backButton=(ImageView) findViewById(R.id.back_menu_left_btn);
		saveButton=(ImageView) findViewById(R.id.back_menu_right_btn);
		saveButton.setBackgroundResource(R.drawable.save_btn);
		addButton=(ImageView) findViewById(R.id.add_keywords_add);
		addButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		titleView=(TextView) findViewById(R.id.add_keywords_title);
		// getExtras() is dereferenced directly, so the launching intent must carry extras holding
		// title, keywords and type.
		title=(String) getIntent().getExtras().get("title");
		titleView.setText(title);
		linearLayout=(LinearLayout) findViewById(R.id.add_keywords_linear);
		keywordStr=getIntent().getExtras().getString("keywords");
		type=getIntent().getExtras().getInt("type");
		if(keywordStr!=null && keywordStr.length()>0){
			// split drops trailing empty pieces, so "a,b," yields two rows, while "a,,b" yields an
			// empty middle row.
			keywords=keywordStr.split(",");
			for(int i=0;i<keywords.length;i++)
				addEditTextView(keywords[i]);
		}else
			addEditTextView(null);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_keywords);
		init();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_menu_left_btn:
			finish();
			break;
		case R.id.back_menu_right_btn:
			// hand the joined keywords back to the monitor item page
			keywordStr=getKeywords();
			Message message=new Message();
			// The type read from the intent is echoed back unchanged as the message what.
			message.what=type;
			message.obj=keywordStr;
			MonitorItemPage.handler.sendMessage(message);
			finish();
			break;
		case R.id.add_keywords_add:
			addEditTextView(null);
			break;
		default:
			break;
		}
	}

}
