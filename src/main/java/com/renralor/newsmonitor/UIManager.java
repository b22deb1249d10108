package com.renralor.newsmonitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renralor.newsmonitor.util.RequestThread;

import java.util.ArrayList;

/**
 * Progress dialogs on the foreground activity. All shown dialogs are kept so that they can be
 * closed together, from any thread.
 */
public class UIManager {

	private static final ArrayList<ProgressDialog> dialogs = new ArrayList<ProgressDialog>();

	public static void showProgressDialog(String message) {
		showProgressDialog(message, null, false);
	}

	/**
	 * @param message 提示文字, 为空时显示 R.string.loading
	 * @param thread 用户取消对话框时取消的请求, 可为null
	 * @param cancelable 是否可以用返回键取消
	 */
	public static void showProgressDialog(String message, final RequestThread thread, boolean cancelable) {
		Activity activity = BaseActivity.currentActivity;
		if (activity == null)
			return;
		// An activity embedded in an ActivityGroup has no window of its own; use the top one.
		while (activity.getParent() != null)
			activity = activity.getParent();
		if (activity.isFinishing())
			return;
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(TextUtils.isEmpty(message) ? activity.getString(R.string.loading) : message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		if (thread != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface d) {
					thread.cancel();
				}
			});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				synchronized (dialogs) {
					dialogs.remove(dialog);
				}
			}
		});
		synchronized (dialogs) {
			dialogs.add(dialog);
		}
		dialog.show();
	}

	/** Closes the dialogs shown so far; off the main thread it posts the closing there. */
	public static void cancelAllProgressDialog() {
		final ArrayList<ProgressDialog> shown;
		synchronized (dialogs) {
			shown = new ArrayList<ProgressDialog>(dialogs);
			dialogs.clear();
		}
		Runnable dismiss = new Runnable() {

			@Override
			public void run() {
				for (ProgressDialog dialog : shown) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						// its activity's window is already gone
						e.printStackTrace();
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			dismiss.run();
		else
			new Handler(Looper.getMainLooper()).post(dismiss);
	}
}
