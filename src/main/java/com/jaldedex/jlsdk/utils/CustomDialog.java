/*
 * Builds an AlertDialog through a builder that creates the dialog at once and applies each setting
 * to it directly; create only returns that same instance.
 */
package com.jaldedex.jlsdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// 提示对话框：标题、内容与两个按钮
public class CustomDialog extends AlertDialog {
	private CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Calling create twice returns the same dialog, and setters called after create still change
	 * it.
	 */
	public static class Builder {
		private final CustomDialog dialog;

		public Builder(Context context) {
			dialog = new CustomDialog(context);
		}

		public Builder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public CustomDialog create() {
			return dialog;
		}
	}
}
