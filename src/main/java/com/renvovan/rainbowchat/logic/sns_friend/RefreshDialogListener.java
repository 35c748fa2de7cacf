/*
 * Runs the result screen's loadData when the user confirms a refresh, reaching the activity
 * through the RefreshClickListener that built the dialog.
 */
package com.renvovan.rainbowchat.logic.sns_friend;

import android.content.DialogInterface;

/**
 * “单击刷新按钮，二次确认框”对话框上“确认按钮”的事件监听器。
 */
 class RefreshDialogListener implements DialogInterface.OnClickListener
{
	final RefreshClickListener listener;

	RefreshDialogListener(RefreshClickListener _listener)
	{
		this.listener = _listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// 执行刷新
		listener.activity.loadData();
	}
}
