package com.renralor.newsmonitor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.renralor.newsmonitor.R;

/**
 * Notice dialogs. A null listener just closes the dialog.
 */
public class DialogUtils {

	private static AlertDialog.Builder builder(Context context, String message) {
		return new AlertDialog.Builder(context).setTitle(R.string.notify).setMessage(message);
	}

	public static void createDialog(Context context, String message, DialogInterface.OnClickListener sure,
			DialogInterface.OnClickListener cancel) {
		builder(context, message).setPositiveButton(R.string.sure, sure).setNegativeButton(R.string.cancel, cancel).show();
	}

	public static void createSureDialog(Context context, String message, String buttonText,
			DialogInterface.OnClickListener sure) {
		builder(context, message).setPositiveButton(buttonText, sure).show();
	}

	public static void noAuthorityDialog(Context context) {
		builder(context, context.getString(R.string.no_authority)).setPositiveButton(R.string.sure, null).show();
	}
}
