/*
 * Tracks one static progress dialog: showing a new one first dismisses the previous one, and
 * ShowProgressOff always clears the reference, even when nothing is showing.
 */
package com.jaldedex.jlsdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

// 加载框，同时只有一个
public class ShowProgressDialog {
	private static ProgressDialog sDialog;

	public static void ShowProgressOn(Context context, String title, String msg, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener listener) {
		ShowProgressOff();
		sDialog = ProgressDialog.show(context, title, msg, indeterminate, cancelable, listener);
	}

	public static void ShowProgressOff() {
		if (sDialog != null) {
			sDialog.dismiss();
		}
		sDialog = null;
	}
}
