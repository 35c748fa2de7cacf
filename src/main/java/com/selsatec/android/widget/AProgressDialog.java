/*
 * Indeterminate spinner dialog with a message; touching outside does not dismiss it, while the
 * back key still cancels it as dialogs do by default.
 */
package com.selsatec.android.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的转圈进度对话框（默认可按返回键取消，点击外部不消失）。
 */
public class AProgressDialog extends ProgressDialog
{
	public AProgressDialog(Context context, String message)
	{
		super(context);
		// Spinner style with indeterminate progress, so no progress values are ever shown.
		this.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.setIndeterminate(true);
		this.setCanceledOnTouchOutside(false);
		this.setMessage(message);
	}

	/**
	 * 更新提示文字（对话框显示中也可调用）。
	 */
	public void updateMessage(String message)
	{
		// setMessage updates the text even while the dialog is showing.
		this.setMessage(message);
	}
}
