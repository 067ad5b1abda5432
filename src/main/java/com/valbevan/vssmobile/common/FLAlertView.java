/*
 * Builds the app's two stock dialogs from string resource ids. The wait dialog is a spinner with a
 * message and is returned unshown for the caller to show and dismiss. The alert is shown at once
 * with a single OK button.
 */
package com.valbevan.vssmobile.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 通用对话框
 */
public class FLAlertView {

	/**
	 * 等待对话框（进度圈 + 提示文字），由调用者 show / dismiss
	 */
	public static Dialog createDialog(Context context, int msgResId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgResId));
		return dialog;
	}

	/**
	 * 提示对话框，只有一个确定按钮
	 */
	public static void showAlertDialog(Context context, int msgResId) {
		new AlertDialog.Builder(context).setMessage(msgResId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
