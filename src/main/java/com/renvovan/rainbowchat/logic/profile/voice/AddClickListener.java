/*
 * Each tap on the title-bar add button asks PermissionHelper for runtime permissions, passing an
 * UploadDialogObserver that opens the recording dialog for the owning activity.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.view.View;

import permission.PermissionHelper;

class AddClickListener implements View.OnClickListener
{
	/** 本类对象对应的外部类PVoiceViewActivity对象实例引用 */
	final PVoiceViewActivity activity;

	AddClickListener(PVoiceViewActivity activity)
	{
		this.activity = activity;
	}

	/** 点右上角的“添加”按钮，就是调起“添加语音文件”功能. */
	@Override
	public void onClick(View v)
	{
		// 动态权限检查，通过后打开录音对话框
		PermissionHelper.requestPermissions(activity
				, new UploadDialogObserver(this)
				, null);
	}
}
