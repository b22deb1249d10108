/*
 * Builds and drives a form for creating or editing a monitor item: four keyword groups, a name, a
 * save folder, and toggles for title matching, email and alert. The constructor inflates the
 * layout, picks one of two title bars by page type, wires the views, and installs a static Handler
 * through which other screens post back edited keywords (codes 10 to 13) or a chosen folder (code
 * 14). In the edit types, init reads monitorID from the hosting Activity's intent and fetches the
 * stored settings, and resetUI then fills the form from the response. The title-bar save button
 * validates the form and sends an add or edit request, and what happens on success depends on the
 * page type. The Context is cast to Activity throughout, so it must be one.
 */
package com.renralor.newsmonitor.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.MyApplication;
import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.MonitorItemDetailObject;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.entity.ResultJsonObject;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.DialogUtils;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.Edittext_DeletedView;

public class MonitorItemPage {
	/**
	 * MENU types use the monitor_item_main section and the menu_* title ids; MONITOR types use the
	 * monitor_item_back section and the back_menu_* ids. The EDIT types (3 and 4) load existing
	 * settings and save through the edit method.
	 */
	public final static int TYPE_MENU_NEW = 1;
	public final static int TYPE_MENU_EDIT = 4;
	public final static int TYPE_MONITOR_NEW = 2;
	public final static int TYPE_MONITOR_EDIT = 3;
	/**
	 * Message codes for the static handler; the four keyword codes are also sent as the "type"
	 * extra in sendToAlterActivity.
	 */
	final static int ALL_KEYWORDS = 10;
	final static int ANY_KEYWORDS = 11;
	final static int NO_KEYWORDS = 12;
	final static int ALERT_KEYWORDS = 13;
	final static int SAVE_CONTENTS = 14;
	private Context mContext;
	/**
	 * Placeholder texts, shown in a row while it has no value.
	 */
	private TextView monitorMidTextView, allMidTextView, anyMidTextView,
			noMidTextView, alertMidTextView, saveMidTextView;
	/**
	 * Row buttons whose labels switch between add, alter, save and choice; setMonitorItemNameView
	 * uses the name button's label as its state.
	 */
	private TextView monitorRightButton, allRightButton, anyRightButton,
			noRightButton, alertRightButton, saveRightButton;
	private ImageView leftTitleButton, rightTitleButton;
	private TextView midTitleView;
	private int type;
	/**
	 * me is the inflated root returned by getView; editView is the inline name editor added into
	 * the name row.
	 */
	private View me, editView;
	private EditText monitorItemEditText;
	private TextView allKeywordView, anyKeywordView, noKeywordView,
			alertKeywordView;
	private ToggleButton matchButton, emailButton, alertButton;
	private RelativeLayout negativeRelative, relativelayout;
	/**
	 * The keyword strings feed the extras of AddKeyWordActivity, while saveMonitorItem reads the
	 * displayed text views instead.
	 */
	private String allKeyStr, anyKeyStr, noKeyStr, alertKeyStr, monitorItemName,
			monitorID;
	/**
	 * Holds the chosen folder; its folder ID is sent on save and it is passed to the folder
	 * picker.
	 */
	private MonitorContentsObject monitorContentsObject;
	private MonitorItemDetailObject monitorItemDetailObject;
	/**
	 * Static, so each new page replaces it and messages reach only the page constructed most
	 * recently.
	 */
	public static Handler handler;

	public MonitorItemPage(Context context, int type) {
		mContext = context;
		this.type = type;
		me = LayoutInflater.from(mContext).inflate(
				R.layout.layout_monitor_item_word, null);
		if (type == MonitorItemPage.TYPE_MENU_EDIT
				|| type == MonitorItemPage.TYPE_MENU_NEW) {
			me.findViewById(R.id.monitor_item_main).setVisibility(View.VISIBLE);
		} else {
			me.findViewById(R.id.monitor_item_back).setVisibility(View.VISIBLE);
		}
		// setTitleBar must run before init, because resetUI, reached from init's request callback,
		// writes to midTitleView.
		setTitleBar();
		init();
		// Bound to the looper of the constructing thread; each keyword message replaces the stored
		// string and redraws its row.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ALL_KEYWORDS:
					allKeyStr = (String) msg.obj;
					setKeywordView(allKeyStr, allKeywordView, allMidTextView,
							allRightButton);
					break;
				case ANY_KEYWORDS:
					anyKeyStr = (String) msg.obj;
					setKeywordView(anyKeyStr, anyKeywordView, anyMidTextView,
							anyRightButton);
					break;
				case NO_KEYWORDS:
					noKeyStr = (String) msg.obj;
					setKeywordView(noKeyStr, noKeywordView, noMidTextView,
							noRightButton);
					break;
				case ALERT_KEYWORDS:
					alertKeyStr = (String) msg.obj;
					setKeywordView(alertKeyStr, alertKeywordView,
							alertMidTextView, alertRightButton);
					break;

				case SAVE_CONTENTS:
					// msg.obj is expected to be a non-null MonitorContentsObject; it replaces any
					// folder loaded from the server.
					monitorContentsObject = (MonitorContentsObject) msg.obj;
					setSaveContentsView(monitorContentsObject.getFolderName());
					break;
				}
			}

		};
	}

	private void init() {
		if (type == MonitorItemPage.TYPE_MENU_EDIT
				|| type == MonitorItemPage.TYPE_MENU_NEW) {
			// For the MENU types the listener returns false, so touches are not consumed and
			// scroll as usual.
			me.findViewById(R.id.monitor_item_scrollview).setOnTouchListener(
					new View.OnTouchListener() {

						@Override
						public boolean onTouch(View view, MotionEvent event) {

							return false;
						}
					});
		} else {
			me.findViewById(R.id.monitor_item_scrollview).setOnTouchListener(
					Utils.getOnTouchListener(mContext));
		}

		allRightButton = (TextView) me.findViewById(R.id.monitor_item_all_button);
		anyRightButton = (TextView) me.findViewById(R.id.monitor_item_any_button);
		noRightButton = (TextView) me.findViewById(R.id.monitor_item_no_button);
		alertRightButton = (TextView) me
				.findViewById(R.id.monitor_item_alert_button);
		monitorRightButton = (TextView) me
				.findViewById(R.id.monitor_item_name_button);
		saveRightButton = (TextView) me.findViewById(R.id.monitor_item_save_button);
		// The folder button starts as "choice"; setSaveContentsView relabels it alter once a
		// folder name is shown.
		saveRightButton.setText(Utils.getResString(R.string.choice));
		allRightButton.setOnClickListener(onItemClickListener);
		anyRightButton.setOnClickListener(onItemClickListener);
		noRightButton.setOnClickListener(onItemClickListener);
		alertRightButton.setOnClickListener(onItemClickListener);
		monitorRightButton.setOnClickListener(onItemClickListener);
		saveRightButton.setOnClickListener(onItemClickListener);

		allMidTextView = (TextView) me.findViewById(R.id.monitor_item_all_text);
		anyMidTextView = (TextView) me.findViewById(R.id.monitor_item_any_text);
		noMidTextView = (TextView) me.findViewById(R.id.monitor_item_no_text);
		alertMidTextView = (TextView) me.findViewById(R.id.monitor_item_alert_text);
		monitorMidTextView = (TextView) me.findViewById(R.id.monitor_item_name_text);
		saveMidTextView = (TextView) me.findViewById(R.id.save_contents_text);
		allKeywordView = (TextView) me.findViewById(R.id.monitor_all_keywords_content);
		anyKeywordView = (TextView) me.findViewById(R.id.monitor_any_keywords_content);
		noKeywordView = (TextView) me.findViewById(R.id.monitor_no_keywords_content);
		alertKeywordView = (TextView) me.findViewById(R.id.monitor_alert_keywords_content);
		relativelayout = (RelativeLayout) me.findViewById(R.id.monitor_item_name_relative);
		// The name editor is built in code and stretched across the name row, with 80 dp
		// (converted to pixels by dip2px) kept free on the right.
		editView = new Edittext_DeletedView(mContext).getView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = SlidingMenuActivity.dip2px(mContext, 80);
		editView.setLayoutParams(params);
		relativelayout.addView(editView);
		// Hidden but still laid out until setMonitorItemNameView shows it.
		editView.setVisibility(View.INVISIBLE);
		monitorItemEditText = (EditText) editView
				.findViewById(R.id.edit_text);

		negativeRelative = (RelativeLayout) me
				.findViewById(R.id.negative_relative);
		// The alert row stays hidden until the email toggle is checked.
		negativeRelative.setVisibility(View.INVISIBLE);
		matchButton = (ToggleButton) me.findViewById(R.id.match_togglebutton);
		emailButton = (ToggleButton) me.findViewById(R.id.email_togglebutton);
		alertButton = (ToggleButton) me.findViewById(R.id.alert_togglebutton);
		// Checking email shows the alert row and clears the alert toggle; unchecking only hides
		// the row, and saveMonitorItem ignores the alert toggle while email is off.
		emailButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							negativeRelative.setVisibility(View.VISIBLE);
							alertButton.setChecked(false);
						} else {
							negativeRelative.setVisibility(View.INVISIBLE);
						}
					}
				});

		if (type == MonitorItemPage.TYPE_MONITOR_EDIT
				|| type == MonitorItemPage.TYPE_MENU_EDIT) {
			// Edit types require the Activity's intent to carry extras with a "monitorID" entry.
			monitorID = (String) ((Activity) mContext).getIntent().getExtras()
					.get("monitorID");
			requestHttp();
		}

	}

	/**
	 * Fetches the item settings with GetMonitorSettingForJson; a null or empty result changes
	 * nothing, while "{}" means the item does not exist and only shows a toast.
	 */
	private void requestHttp() {
		HttpCallbackListener callback = new HttpCallbackListener() {

			@Override
			public void onHttpcallback(String result) {
				if (result != null && result.length() > 0) {
					if (!result.equals("{}")) {
						monitorItemDetailObject = Utils.parseJson(result,
								MonitorItemDetailObject.class);
						// A folder object is built from the response only when none has been set
						// yet, so a folder already posted through the handler is kept.
						if (monitorItemDetailObject != null
								&& monitorContentsObject == null) {
							monitorContentsObject = new MonitorContentsObject();
							monitorContentsObject.setFolderID(monitorItemDetailObject
									.getFolderID());
							// The folder name comes from a local lookup by folder ID; if the
							// lookup finds nothing the name stays unset and setSaveContentsView
							// leaves the placeholder.
							if (Utils
									.getMonitorContentsObjcet(monitorItemDetailObject
											.getFolderID()) != null)
								monitorContentsObject
										.setFolderName(Utils
												.getMonitorContentsObjcet(
														monitorItemDetailObject
																.getFolderID())
												.getDescription());
						}
						// If parseJson returned null, resetUI does nothing and the form stays
						// blank.
						resetUI();
					} else {
						Toast.makeText(mContext,
								Utils.getResString(R.string.monitor_item_unexist),
								Toast.LENGTH_LONG).show();
					}
				}
				// Runs on every path, including empty and "{}" responses.
				UIManager.cancelAllProgressDialog();
			}
		};
		RequestParams params = new RequestParams(
				(MyApplication) mContext.getApplicationContext(), false);
		params.methodName = Constants.GetMonitorSettingForJson;
		params.paramsMap.put("monitorID", monitorID);
		WebService.requestAsynHttp(params, callback, true);
	}

	/**
	 * Copies the fetched detail into the keyword strings and rows, the toggles, the title, the
	 * folder row and the name row.
	 */
	private void resetUI() {
		if (monitorItemDetailObject != null) {
			allKeyStr = monitorItemDetailObject.getAllkeywords();
			setKeywordView(allKeyStr, allKeywordView, allMidTextView,
					allRightButton);
			anyKeyStr = monitorItemDetailObject.getAnykeywords();
			setKeywordView(anyKeyStr, anyKeywordView, anyMidTextView,
					anyRightButton);
			noKeyStr = monitorItemDetailObject.getWithoutkeywords();
			setKeywordView(noKeyStr, noKeywordView, noMidTextView,
					noRightButton);
			alertKeyStr = monitorItemDetailObject.getNegativekeywords();
			setKeywordView(alertKeyStr, alertKeywordView, alertMidTextView,
					alertRightButton);
			// Maps the alert field: "0" unchecks email only, "1" gives email on and alert off, "2"
			// gives both on, and any other value leaves the toggles as they are. For "2" the email
			// toggle must be set first, because its listener clears the alert toggle.
			if (monitorItemDetailObject.getAlert().equals("0")) {
				emailButton.setChecked(false);
			} else {
				if (monitorItemDetailObject.getAlert().equals("1")) {
					emailButton.setChecked(true);
					alertButton.setChecked(false);
				} else if (monitorItemDetailObject.getAlert().equals("2")) {
					emailButton.setChecked(true);
					alertButton.setChecked(true);
				}
			}

			// Only the exact string "true" checks the match toggle.
			if (monitorItemDetailObject.getIntitle().equals("true")) {
				matchButton.setChecked(true);
			} else {
				matchButton.setChecked(false);
			}

			midTitleView.setText(monitorItemDetailObject.getName());
			if (monitorContentsObject != null)
				setSaveContentsView(monitorContentsObject.getFolderName());
			monitorMidTextView.setText(monitorItemDetailObject.getName());
			monitorMidTextView.setTextColor(mContext.getResources().getColor(
					R.drawable.monitor_item_word));
			monitorMidTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			// Setting alter here makes the name button reopen the editor on its next tap, not go
			// through add.
			monitorRightButton.setText(Utils.getResString(R.string.alter));
		}
	}

	/**
	 * Validates in order: the all-keywords row must have text, the name must be neither empty nor
	 * the placeholder, and the folder must be neither empty nor the placeholder; the first failure
	 * shows a toast and sends nothing.
	 */
	private void saveMonitorItem() {
		if (Utils.textViewIsNull(allKeywordView))
			Toast.makeText(mContext,
					Utils.getResString(R.string.add_any_keywords),
					Toast.LENGTH_LONG).show();
		else if (Utils.textViewIsNull(monitorMidTextView)
				|| monitorMidTextView.getText().equals(
						Utils.getResString(R.string.add_monitor_item_name)))
			Toast.makeText(mContext,
					Utils.getResString(R.string.input_monitoritem_name),
					Toast.LENGTH_LONG).show();
		else if (Utils.textViewIsNull(saveMidTextView)
				|| saveMidTextView.getText().equals(
						Utils.getResString(R.string.choice_save_contents)))
			Toast.makeText(mContext,
					Utils.getResString(R.string.choice_save_contents),
					Toast.LENGTH_LONG).show();
		else {
			// Values are read from the displayed text views; empty optional groups are sent as "".
			final String keywords = (String) allKeywordView.getText();
			final String anywords = Utils.textViewIsNull(anyKeywordView) ? ""
					: (String) anyKeywordView.getText();
			final String noContainKeyword = Utils.textViewIsNull(noKeywordView) ? ""
					: (String) noKeywordView.getText();
			String negativekeywords = Utils.textViewIsNull(alertKeywordView) ? ""
					: (String) alertKeywordView.getText();
			String isAllMatching = "false";
			if (matchButton.isChecked())
				isAllMatching = "true";
			final String monitorName = (String) monitorMidTextView.getText();
			// Validation guarantees a folder name is shown, which setSaveContentsView only does
			// alongside a set folder object.
			String folderID = monitorContentsObject.getFolderID();
			String email = ((MyApplication) mContext.getApplicationContext())
					.getEmail();
			// Encoding matches resetUI: email off gives "0" whatever the alert toggle says, email
			// with alert gives "2", email alone gives "1".
			String alert = "0";
			if (emailButton.isChecked()) {
				if (alertButton.isChecked())
					alert = "2";
				else
					alert = "1";
			}
			// Final copy so the anonymous callback can read the match flag.
			final String isAllMatching1 = isAllMatching;
			HttpCallbackListener callback = new HttpCallbackListener() {

				@Override
				public void onHttpcallback(String result) {
					if (result != null && result.length() > 0) {
						ResultJsonObject resultObject = Utils.parseJson(
								result, ResultJsonObject.class);
						if (resultObject != null
								&& resultObject.getMessage() != null) {
							// The server message is compared case-insensitively; on success
							// MONITOR_EDIT shows a dialog whose OK finishes the Activity,
							// MENU_EDIT shows a dialog and stays, and the new types go on below.
							if (resultObject.getMessage().equalsIgnoreCase(
									"sucess")) {
								if (type == MonitorItemPage.TYPE_MONITOR_EDIT) {
									DialogUtils.createSureDialog(mContext,
											Utils.getResString(R.string.save_success),
											"OK", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													((Activity) mContext).finish();
												}
											});
									
								} else if (type == MonitorItemPage.TYPE_MENU_EDIT) {

									DialogUtils.createSureDialog(mContext,
											Utils.getResString(R.string.save_success),
											"OK", null);
								
								} else {
									// Builds a local item from the server's returned monitor and
									// folder IDs plus the typed name, and adds it to the local
									// contents before opening the inbox.
									MonitorItemObject monitorItemObject = new MonitorItemObject();
									monitorItemObject.setID(resultObject
											.getMonitorID());
									monitorItemObject.setUpperID(resultObject
											.getFolderID());
									monitorItemObject.setName(monitorName);
									Utils.addToMonitorContentsObject(monitorItemObject);
									Intent intent = new Intent();
									// Static inbox fields are set before startActivity so the new
									// screen sees them.
									NewsInboxActivity.isFirst = true;
									NewsInboxActivity.type = NewsInboxActivity.TYPE_ITEM;
									intent.putExtra("id",
											monitorItemObject.getID());
									intent.putExtra("upperId",
											monitorItemObject.getUpperID());
									intent.putExtra("keywords", keywords);
									intent.putExtra("anywords", anywords);
									intent.putExtra("noContainKeyword",
											noContainKeyword);
									intent.putExtra("isAllMatching",
											isAllMatching1);
									intent.setClass(mContext,
											NewsInboxActivity.class);
									mContext.startActivity(intent);

									// Set only for the back-style new page, and set before finish
									// so the caller receives it.
									if (type == MonitorItemPage.TYPE_MONITOR_NEW) {
										((Activity) mContext).setResult(Activity.RESULT_OK);
									}
									((Activity) mContext).finish();
								}
							} else if (resultObject.getMessage()
									.equalsIgnoreCase("fail")) {
								// Any message other than success or "fail" shows nothing; the
								// progress dialog is still cancelled below.
								DialogUtils.createSureDialog(mContext,
										Utils.getResString(R.string.save_fail), "OK", null);
								
							}
						}
					}
					// Runs for every response, including empty or unparsable ones.
					UIManager.cancelAllProgressDialog();
				}
			};
			RequestParams params = new RequestParams(
					(MyApplication) mContext.getApplicationContext(), false);
			// Edit types also send monitorID, but only if the item is still in local data;
			// otherwise a toast is shown and no request is made, so the callback never runs.
			if (type == MonitorItemPage.TYPE_MONITOR_EDIT
					|| type == MonitorItemPage.TYPE_MENU_EDIT) {
				params.methodName = Constants.EditMonitorItemForJson;
				params.paramsMap.put("monitorID", monitorID);
				if (Utils.getMonitorItemObject(monitorID) == null) {
					Toast.makeText(mContext,
							Utils.getResString(R.string.monitor_item_unexist),
							Toast.LENGTH_LONG).show();
					return;
				}
			} else
				params.methodName = Constants.AddMonitorItemForJson;
			// Add and edit send the same fields; only the method name and the monitorID differ.
			params.paramsMap.put("keywords", keywords);
			params.paramsMap.put("anywords", anywords);
			params.paramsMap.put("noContainKeyword", noContainKeyword);
			params.paramsMap.put("negativewords", negativekeywords);
			params.paramsMap.put("isAllMatching", isAllMatching);
			params.paramsMap.put("monitorName", monitorName);
			params.paramsMap.put("folderID", folderID);
			params.paramsMap.put("alert", alert);
			params.paramsMap.put("email", email);
			WebService.requestAsynHttp(params, callback, true);
		}

	}

	/**
	 * Opens AddKeyWordActivity with a title, the current keywords and the group code; a null
	 * string is replaced by "" and stored back. Ids other than the four keyword buttons do
	 * nothing.
	 */
	private void sendToAlterActivity(int id) {
		Intent intent = new Intent();
		intent.setClass(mContext, AddKeyWordActivity.class);
		switch (id) {
		case R.id.monitor_item_all_button:
			intent.putExtra("title",
					Utils.getResString(R.string.include_all));
			// Keeps allKeyStr non-null so the extra is always a string.
			allKeyStr = allKeyStr == null ? "" : allKeyStr;
			intent.putExtra("keywords", allKeyStr);
			intent.putExtra("type", ALL_KEYWORDS);
			((Activity) mContext).startActivity(intent);
			break;

		case R.id.monitor_item_any_button:
			intent.putExtra("title",
					Utils.getResString(R.string.include_any));
			anyKeyStr = anyKeyStr == null ? "" : anyKeyStr;
			intent.putExtra("keywords", anyKeyStr);
			intent.putExtra("type", ANY_KEYWORDS);
			((Activity) mContext).startActivity(intent);
			break;

		case R.id.monitor_item_no_button:
			intent.putExtra("title",
					Utils.getResString(R.string.include_no));
			noKeyStr = noKeyStr == null ? "" : noKeyStr;
			intent.putExtra("keywords", noKeyStr);
			intent.putExtra("type", NO_KEYWORDS);
			((Activity) mContext).startActivity(intent);
			break;

		case R.id.monitor_item_alert_button:
			intent.putExtra("title",
					Utils.getResString(R.string.include_alert));
			alertKeyStr = alertKeyStr == null ? "" : alertKeyStr;
			intent.putExtra("keywords", alertKeyStr);
			intent.putExtra("type", ALERT_KEYWORDS);
			((Activity) mContext).startActivity(intent);
			break;
		}

	}

	/**
	 * With text, the keywords show, the placeholder goes INVISIBLE and the button reads alter;
	 * with null or "", the keyword view goes GONE, the placeholder shows and the button reads add.
	 */
	private void setKeywordView(String keyword, TextView keywordView,
			TextView midTextView, TextView rightButton) {
		if (keyword != null && keyword.length() > 0) {
			keywordView.setText(keyword);
			keywordView.setVisibility(View.VISIBLE);
			midTextView.setVisibility(View.INVISIBLE);
			rightButton.setText(Utils.getResString(R.string.alter));
		} else {
			keywordView.setVisibility(View.GONE);
			midTextView.setVisibility(View.VISIBLE);
			rightButton.setText(Utils.getResString(R.string.add));
		}
	}

	/**
	 * A three-state switch on the button label: add becomes save and opens the editor with the
	 * keyboard; save becomes alter only if the trimmed text is non-empty; alter becomes save and
	 * reopens the editor. Example: typing "  News " and tapping save shows "News" and relabels the
	 * button alter.
	 */
	private void setMonitorItemNameView(TextView midTextView, View editView,
			TextView rightButton) {
		if (rightButton.getText().equals(Utils.getResString(R.string.add))) {
			rightButton.setText(Utils.getResString(R.string.save));
			editView.setVisibility(View.VISIBLE);
			((EditText)editView.findViewById(R.id.edit_text)).requestFocus();
			
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state and does not only show it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else if (rightButton.getText().equals(Utils.getResString(R.string.save))) {
			// Blank or whitespace-only input shows a toast and keeps the editor open with the
			// button still reading save.
			if (monitorItemEditText.getText() == null
					|| monitorItemEditText.getText().toString().trim().length() == 0)
				Utils.Toast(Utils.getResString(R.string.monitor_item_name_null));
			else {
				editView.setVisibility(View.INVISIBLE);
				editView.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The trimmed name is what the name row shows and what saveMonitorItem later
				// sends.
				monitorItemName = monitorItemEditText.getText()
						.toString().trim();
				monitorMidTextView.setText(monitorItemName);
				monitorMidTextView.setTextColor(mContext.getResources().getColor(
						R.drawable.monitor_item_word));
				monitorMidTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				monitorRightButton.setText(Utils.getResString(R.string.alter));
			}
		} else if (rightButton.getText().equals(Utils.getResString(R.string.alter))) {
			editView.setVisibility(View.VISIBLE);
			((EditText)editView.findViewById(R.id.edit_text)).requestFocus();
			rightButton.setText(Utils.getResString(R.string.save));
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A null or empty name leaves the row untouched, keeping the placeholder and the "choice"
	 * label.
	 */
	private void setSaveContentsView(String folderName) {
		if (folderName != null && folderName.length() > 0) {
			saveMidTextView.setText(folderName);
			saveMidTextView.setTextColor(mContext.getResources().getColor(
					R.drawable.monitor_item_word));
			// The one-argument setTextSize uses sp units, matching the 17 sp used for the name
			// row.
			saveMidTextView.setTextSize(17);
			saveRightButton.setText(Utils.getResString(R.string.alter));
		}
	}

	/**
	 * Chooses the title-bar ids by page type, then styles them. TYPE_MONITOR_NEW and
	 * TYPE_MONITOR_EDIT fall through into their MENU cases, which repeat the title and icon, so
	 * only the MONITOR types give the left button a listener.
	 */
	private void setTitleBar() {
		if (type == MonitorItemPage.TYPE_MENU_EDIT
				|| type == MonitorItemPage.TYPE_MENU_NEW) {
			leftTitleButton = (ImageView) me.findViewById(R.id.menu_left_btn);
			midTitleView = (TextView) me.findViewById(R.id.menu_mid_text);
			rightTitleButton = (ImageView) me.findViewById(R.id.menu_right_btn);
		} else {
			leftTitleButton = (ImageView) me.findViewById(R.id.back_menu_left_btn);
			midTitleView = (TextView) me.findViewById(R.id.back_menu_mid_text);
			rightTitleButton = (ImageView) me.findViewById(R.id.back_menu_right_btn);
		}
		switch (type) {
		case TYPE_MONITOR_NEW:
			leftTitleButton.setBackgroundResource(R.drawable.back);
			midTitleView.setText(Utils.getResString(R.string.create_monitor_item));
			rightTitleButton.setBackgroundResource(R.drawable.create_btn);
			leftTitleButton.setOnClickListener(titleClickListener);
		case TYPE_MENU_NEW:
			midTitleView.setText(Utils.getResString(R.string.create_monitor_item));
			rightTitleButton.setBackgroundResource(R.drawable.create_btn);
			break;

		case TYPE_MONITOR_EDIT:
			leftTitleButton.setBackgroundResource(R.drawable.back);
			// Edit titles start empty; resetUI fills them with the item name once it is fetched.
			midTitleView.setText("");
			rightTitleButton.setBackgroundResource(R.drawable.save_btn);
			leftTitleButton.setOnClickListener(titleClickListener);

		case TYPE_MENU_EDIT:
			midTitleView.setText("");
			rightTitleButton.setBackgroundResource(R.drawable.save_btn);
			break;

		}
		// Every type sends right-button clicks to titleClickListener, which saves.
		rightTitleButton.setOnClickListener(titleClickListener);

	}

	/**
	 * Empty cases group both id sets: either left button finishes the Activity, and either right
	 * button runs saveMonitorItem.
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_left_btn:

			case R.id.back_menu_left_btn:
				((Activity) mContext).finish();
				break;
			case R.id.menu_right_btn:

			case R.id.back_menu_right_btn:

				saveMonitorItem();
				break;
			}
		}
	};
	/**
	 * Routes row button clicks: the keyword buttons open the keyword editor, the name button
	 * drives the inline editor, and the folder button opens the folder picker.
	 */
	View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.monitor_item_all_button:
			case R.id.monitor_item_any_button:
			case R.id.monitor_item_no_button:
			case R.id.monitor_item_alert_button:
				sendToAlterActivity(v.getId());
				break;
			case R.id.monitor_item_name_button:
				setMonitorItemNameView(monitorMidTextView, editView,
						monitorRightButton);
				break;
			case R.id.monitor_item_save_button:
				Intent intent = new Intent();
				intent.setClass(mContext,
						MonitorContentsAcitvity.class);
				// On a new page with no folder chosen yet, this extra is null.
				intent.putExtra("choicedContents", monitorContentsObject);
				((Activity) mContext).startActivity(intent);
				break;
			}
		}
	};

	/**
	 * The host must attach this root view; the page does not add itself anywhere.
	 */
	public View getView() {
		return me;
	}
}
