/*
 * Shows the login screen and stores the push-service udid, which is later sent as the login token.
 * If a username and password are already stored, one of two things happens. When the last
 * successful login is under a day old, the server is skipped and SlidingMenuActivity opens at
 * once. Otherwise the fields are refilled and login() runs on its own. login() posts the
 * credentials without blocking, maps the server's message text to a result code, and
 * handleLoginResult saves the state and opens the main activity. A static handler hides the
 * welcome logo two seconds after the first creation, and the back key sends the user to the home
 * screen and ends the process.
 */
package com.renralor.newsmonitor.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.LoginJsonObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.util.Utils;

import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener
{

	private EditText username_text;
	private EditText password_text;
	private TextView loginbutton, aboutus;
	private static SharedPreferenceUtils spfUtils;
	private LoginJsonObject loginObj;
	private String udid;
	private TextView trial;
	private boolean isBackLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		// Static and replaced on each creation; REMOVE_LOGO plays the activity_finish animation on
		// the logo and hides it.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{

				switch (msg.what)
				{
				case REMOVE_LOGO:
					Animation ani = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.activity_finish);
					logo.setAnimation(ani);
					logo.setVisibility(View.GONE);
					ani.startNow();
					break;
				default:
					break;
				}
			}
		};
		udid = JPushInterface.getUdid(LoginActivity.this);
		spfUtils = SharedPreferenceUtils.getInstance(this);
		spfUtils.put("udid", udid);
		// Auto-login needs both a stored username and a stored password; a NO_AUTHORITY result
		// saves only the username, so it alone does not qualify.
		if ((!TextUtils.isEmpty(spfUtils.getString("username"))) && (!TextUtils.isEmpty(spfUtils.getString("password"))))
		{

			myApplication.setUserName(spfUtils.getString("username"));
			myApplication.setEmail(spfUtils.getString("email"));

			long lasttime = spfUtils.getLong("lasttime");
			long time = System.currentTimeMillis();
			// 1000*60*60*24 = 86,400,000 ms, one day. For example, a success 25 hours ago sets
			// isBackLogin and re-logs in from initView. One 2 hours ago goes straight to the menu
			// without contacting the server.
			if (time - lasttime > 1000 * 60 * 60 * 24)
			{
				isBackLogin = true;
			} else
			{
				Intent intent = new Intent();
				SlidingMenuActivity.isBackLogin = false;
				DailyReportActivity.isFromLogin = true;
				intent.setClass(LoginActivity.this, SlidingMenuActivity.class);
				startActivity(intent);
				// onCreate continues after finish(), so initView still runs on this finishing
				// activity.
				finish();
			}

		}
		initView();
	}

	private void initView()
	{
		username_text = (EditText) findViewById(R.id.login_username);
		password_text = (EditText) findViewById(R.id.login_password);
		loginbutton = (TextView) findViewById(R.id.login_button);
		aboutus = (TextView) findViewById(R.id.login_about_us);
		trial = (TextView) findViewById(R.id.login_trial);

		loginbutton.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		trial.setOnClickListener(this);
		username_text.setOnKeyListener(this);
		password_text.setOnKeyListener(this);

		logo = (ImageView) findViewById(R.id.login_welcome_logo);

		logo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

			}
		});

		// Static, so the logo shows only on the first creation in the process, and the fade is
		// skipped during an automatic re-login.
		if (isNeedAnimation == true)
		{
			isNeedAnimation = false;
			if (isBackLogin == false)
			{
				handleLogo();
			}
		} else
		{
			logo.setVisibility(View.GONE);
		}

		if (isBackLogin == true)
		{
			username_text.setText(spfUtils.getString("username"));
			password_text.setText(spfUtils.getString("password"));
			login();
		}
	}
  
	/**
	 * Internal codes that login() picks from the server message; they are not values sent by the
	 * server.
	 */
	public static final int USERNAME_NO_EXIST = 1;
	public static final int PASSWORD_ERROR = 2;
	public static final int LOGIN_SUCCESS = 0;
	public static final int NO_AUTHORITY = 3;

	private void login()
	{
		if (Utils.checkEditTextIsNull(username_text))
		{
			Utils.Toast(Utils.getResString(R.string.username_null));
		} else if (Utils.checkEditTextIsNull(password_text))
		{
			Utils.Toast(Utils.getResString(R.string.password_null));
		} else
		{
			// The trimmed text is sent, while on success handleLoginResult stores the untrimmed
			// field text.
			String username = username_text.getText().toString().trim();
			String password = password_text.getText().toString().trim();
			RequestParams params = new RequestParams(myApplication, true);
			params.methodName = Constants.LoginForJson;
			params.paramsMap.put("token", udid);
			Utils.log("udid : " + udid);
			params.paramsMap.put("userName", username);
			params.paramsMap.put("pwd", password);
			params.paramsMap.put("mobileSys", "Android");
			HttpCallbackListener callbackListener = new HttpCallbackListener()
			{

				@Override
				public void onHttpcallback(String response)
				{
					// The case is chosen by comparing the message with localized string resources.
					// An empty response, a parse result of null, or any unmatched message leads to
					// no handling here, only the dialog cleanup below.
					if (response != null && response.length() > 0)
					{
						loginObj = Utils.parseJson(response, LoginJsonObject.class);
						if (loginObj != null)
						{
							String message = loginObj.getMessage();
							if (message != null && message.length() > 0)
							{
								if (message.equals(Utils.getResString(R.string.login_success)))
								{
									handleLoginResult(LOGIN_SUCCESS);
								} else if (message.equals(Utils.getResString(R.string.username_no_exist)))
								{
									handleLoginResult(USERNAME_NO_EXIST);
								} else if (message.equals(Utils.getResString(R.string.password_error)))
								{
									handleLoginResult(PASSWORD_ERROR);
								} else if (message.equals(Utils.getResString(R.string.no_authority)))
								{
									handleLoginResult(NO_AUTHORITY);
								}
							}
						}
					}
					// Runs whatever the outcome, so any progress dialog shown for the request is
					// closed.
					UIManager.cancelAllProgressDialog();
				}
			};
			// The only difference between the two calls is the third argument: false during
			// automatic re-login, true when the user taps login.
			if (isBackLogin == true)
			{
				WebService.requestAsynHttp(params, callbackListener, false);
			} else
			{
				WebService.requestAsynHttp(params, callbackListener, true);
			}
		}
	}

	// 处理登录结果
	private void handleLoginResult(int result)
	{
		switch (result)
		{
		case LOGIN_SUCCESS:
			// 隐藏虚拟键盘
			((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(LoginActivity.this
					.getCurrentFocus().getWindowToken(), 0);
			// Saving the time restarts the one-day window that onCreate checks on the next launch.
			long time = System.currentTimeMillis();
			spfUtils.put("lasttime", time);
			spfUtils.put("username", username_text.getText().toString());
			spfUtils.put("password", password_text.getText().toString());
			spfUtils.put("email", loginObj.getEmail());
			spfUtils.put("authority", true);

			myApplication.setUserName(loginObj.getUserName());
			myApplication.setEmail(loginObj.getEmail());
			Intent intent = new Intent();
			// Set only here; the direct startup path in onCreate sets it back to false.
			if (isBackLogin == true)
			{
				SlidingMenuActivity.isBackLogin = true;
			}
			intent.setClass(LoginActivity.this, SlidingMenuActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.do_not_move);
			break;
		case USERNAME_NO_EXIST:
			Utils.Toast(Utils.getResString(R.string.username_no_exist));
			username_text.requestFocus();
			// Hides the logo in case the welcome image still covers the form when the error
			// arrives.
			logo.setVisibility(View.GONE);
			break;
		case PASSWORD_ERROR:
			Utils.Toast(Utils.getResString(R.string.password_error));
			password_text.requestFocus();
			logo.setVisibility(View.GONE);
			break;
		case NO_AUTHORITY:
			// Saves the username and authority false, but neither the password nor the time, and
			// still opens the main activity.
			spfUtils.put("username", username_text.getText().toString());
			spfUtils.put("authority", false);

			myApplication.setUserName(username_text.getText().toString());
			Intent intent1 = new Intent();
			if (isBackLogin == true)
			{
				SlidingMenuActivity.isBackLogin = true;
			}
			intent1.setClass(LoginActivity.this, SlidingMenuActivity.class);
			startActivity(intent1);
			finish();

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_button:
			login();
			break;
		case R.id.login_about_us:
			Intent aboutusIntent = new Intent();
			aboutusIntent.setClass(LoginActivity.this, LoginIntroduceActivity.class);
			startActivity(aboutusIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.do_not_move);
			break;
		case R.id.login_trial:
			Intent trialIntent = new Intent();
			trialIntent.setClass(LoginActivity.this, ApplyTrialActivity.class);
			startActivity(trialIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.do_not_move);
			break;
		default:
			break;
		}
	}

	public static final int REMOVE_LOGO = 4;
	public static Handler handler;
	public static boolean isNeedAnimation = true;
	ImageView logo;

	private void handleLogo()
	{
		// run() is called directly, so nothing is scheduled by a timer; the two-second delay comes
		// only from sendMessageDelayed on the main-thread handler.
		new TimerTask()
		{
			@Override
			public void run()
			{
				handler.sendMessageDelayed(handler.obtainMessage(REMOVE_LOGO), 2000);
			}
		}.run();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Enter in the username field moves focus to the password field. In the password field,
		// Enter hides the keyboard only when both trimmed fields are non-empty, and it does not
		// start login. Returning true consumes Enter in both fields.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (v.getId() == R.id.login_username)
			{
				password_text.requestFocus();
			} else if (v.getId() == R.id.login_password)
			{
				if (username_text.getText() != null && username_text.getText().toString().trim().length() > 0
						&& password_text.getText() != null && password_text.getText().toString().trim().length() > 0)
				{
					// 隐藏虚拟键盘
					((InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(password_text.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			flag = true;
		}
		return flag;
	}

	private void exitApp()
	{
		// Brings the home screen to the front, then System.exit(0) ends the whole process.
		Intent myIntent = new Intent(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_HOME);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
		System.exit(0);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitApp();
		}
		return super.onKeyDown(keyCode, event);
	}
}
