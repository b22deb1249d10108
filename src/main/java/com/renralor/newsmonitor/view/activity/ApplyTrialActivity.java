/*
 * Collects six contact fields for a trial application, validates them and posts them to a web
 * endpoint off the main thread. sendApply rejects the form with a toast if any field is empty, and
 * then if the phone or email format check fails. Otherwise it builds a parameter map, shows a
 * progress dialog and runs WebService.requestHttp on a new thread, whose string result goes to a
 * Handler created on the calling thread. That handler dismisses progress dialogs and treats an
 * empty result as a network error, "1" as success and anything else as failure. Touches reach a
 * gesture detector first, and finish hides the keyboard before the exit animation.
 */
package com.renralor.newsmonitor.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.DialogUtils;
import com.renralor.newsmonitor.util.Utils;

import java.util.HashMap;

public class ApplyTrialActivity extends BaseActivity implements View.OnClickListener{
	private ImageView leftBtn,rightBtn;
	private TextView midText;
	private EditText name,company,employee,position,phone,email;
	private GestureDetector gestureDetector;
	private void initView(){
		leftBtn=(ImageView) findViewById(R.id.back_menu_left_btn);
		midText=(TextView) findViewById(R.id.back_menu_mid_text);
		rightBtn=(ImageView) findViewById(R.id.back_menu_right_btn);
		name=(EditText) findViewById(R.id.apply_name);
		company=(EditText) findViewById(R.id.apply_company);
		employee=(EditText) findViewById(R.id.apply_employee_number);
		position=(EditText) findViewById(R.id.apply_position);
		phone=(EditText) findViewById(R.id.apply_phonenumber);
		email=(EditText) findViewById(R.id.apply_email);
		midText.setText(Utils.getResString(R.string.apply_trial));
		rightBtn.setBackgroundResource(R.drawable.send_btn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		// Keeps the detector returned by Utils.addGestureDetector so dispatchTouchEvent can offer
		// every touch to it first.
		gestureDetector=Utils.addGestureDetector(this,(LinearLayout)findViewById(R.id.trial_all_layout));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_menu_left_btn:
			finish();
			break;
		case R.id.back_menu_right_btn:
			sendApply();
			break;
		default:
			break;
		}
	}
	private void sendApply(){
		String nameStrString=name.getText().toString();
		String comStrString=company.getText().toString();
		String employeeStrString=employee.getText().toString();
		String positionStrString=position.getText().toString();
		String phoneStrString=phone.getText().toString();
		String emailStrString=email.getText().toString();
		// TextUtils.isEmpty counts only zero length as empty, so a field holding just spaces
		// passes this check.
		if(TextUtils.isEmpty(nameStrString) || TextUtils.isEmpty(comStrString) || TextUtils.isEmpty(employeeStrString) || TextUtils.isEmpty(positionStrString) || TextUtils.isEmpty(phoneStrString) || TextUtils.isEmpty(emailStrString))
			Utils.Toast(Utils.getResString(R.string.input_all_info));
		else {
			// Phone is checked before email, so only the first failing format is reported per tap.
			if(!Utils.isMobileNO(phoneStrString))
				Utils.Toast(Utils.getResString(R.string.input_right_phone));
			else if(!Utils.isEmail(emailStrString))
				Utils.Toast(Utils.getResString(R.string.input_right_email));
			else{
				final HashMap<String, String>paramsMap=new HashMap<String, String>();
				paramsMap.put("name", nameStrString);
				paramsMap.put("company", comStrString);
				paramsMap.put("job", positionStrString);
				paramsMap.put("mtel", phoneStrString);
				paramsMap.put("email", emailStrString);
				paramsMap.put("employees", employeeStrString);
				// type and apptype are fixed for every submission; only the six user fields vary.
				paramsMap.put("type", "8");
				paramsMap.put("apptype", "2");
				// Created inside sendApply on the UI thread, so handleMessage runs there and may
				// touch dialogs and the activity, while the worker thread only posts the result.
				final Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						UIManager.cancelAllProgressDialog();
						String result=(String) msg.obj;
						if(TextUtils.isEmpty(result))
							Utils.Toast(Utils.getResString(R.string.network_exception));
						else if("1".equals(result)){
							DialogUtils.createSureDialog(ApplyTrialActivity.this, Utils.getResString(R.string.apply_success),Utils.getResString(R.string.sure), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									ApplyTrialActivity.this.finish();
								}
							});
						}
						else
							Utils.Toast(Utils.getResString(R.string.apply_failed));
						
					}
				};
				UIManager.showProgressDialog("");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The endpoint comes from the system property trial.url when set,
						// otherwise the built-in default. A null or empty result reaches the
						// handler as the network-exception case.
						String result=WebService.requestHttp(System.getProperty("trial.url", "http://api.monitor.example/ajaxpage/SendFreeMail.aspx"), paramsMap);
						Message message=new Message();
						message.obj=result;
						handler.sendMessage(message);
					}
				}).start();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_trial);
		initView();
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 boolean result;  
	     // When the gesture detector claims the event, child views never see the original. They
	     // only get the ACTION_CANCEL copy, dispatched to the view tree.
	     if(gestureDetector!=null && gestureDetector.onTouchEvent(ev)){  
	         // the gesture was consumed, so send a cancel copy to the views
	         MotionEvent cancelEvent=MotionEvent.obtain(ev);
	         cancelEvent.setAction(MotionEvent.ACTION_CANCEL);  
	         // Reports the event as handled for a consumed gesture, whatever the view tree did
	         // with the cancel copy.
	         result=true;
	         super.dispatchTouchEvent(cancelEvent);
	     }else{
	    	 result=super.dispatchTouchEvent(ev);  
	     }
	     return result;  
	}
	@Override
	public void finish() {
		InputMethodManager imm=(InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);  
		// Needs a focused view, because its window token is what the keyboard is hidden from.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
		super.finish();
		// Called right after super.finish() so this animation pair replaces the default exit
		// transition.
		overridePendingTransition(R.anim.do_not_move, R.anim.push_right_out);
	}
}
