/*
 * Shows the about-us screen with a back header and an underlined phone number. Tapping the number
 * asks for confirmation through DialogUtils, and confirming starts a direct call. finish is
 * overridden so that every close plays the slide-out animation.
 */
package com.renralor.newsmonitor.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.util.DialogUtils;
import com.renralor.newsmonitor.util.Utils;

public class LoginIntroduceActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView leftButton;
	private TextView phoneTextView;
	private TextView midTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_introduce);
		initView();
	}

	private void initView()
	{

		findViewById(R.id.introduce_scrollview).setOnTouchListener(Utils.getOnTouchListener(LoginIntroduceActivity.this));
		leftButton = (ImageView) findViewById(R.id.back_menu_left_btn);
		midTextView = (TextView) findViewById(R.id.back_menu_mid_text);
		phoneTextView = (TextView) findViewById(R.id.phone_number);
		midTextView.setText(Utils.getResString(R.string.about_us));
		leftButton.setOnClickListener(this);
		phoneTextView.setOnClickListener(this);

		phoneTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.do_not_move, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_menu_left_btn:
			finish();
			break;
		case R.id.phone_number:
			// A null second listener means the other dialog button does nothing beyond what
			// DialogUtils provides.
			DialogUtils.createDialog(LoginIntroduceActivity.this, Utils.getResString(R.string.sure_call), new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// ACTION_CALL places the call directly without opening the dialer first, which
					// Android allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
					startActivity(intent);
				}
			}, null);

			break;

		default:
			break;
		}
	}

}
