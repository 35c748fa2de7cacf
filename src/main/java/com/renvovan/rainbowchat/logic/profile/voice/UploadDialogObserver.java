/*
 * Runs when PermissionHelper notifies it. It creates the activity's upload dialog on first use and
 * reuses it afterwards, forwarding each recorded file path to the activity's uploadVoice.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import java.util.Observable;
import java.util.Observer;

class UploadDialogObserver implements Observer
{
	final AddClickListener listener;

	UploadDialogObserver(AddClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void update(Observable o, Object arg)
	{
		if(listener.activity.uploadDialog == null)
		{
			// 创建新增语音对话框对象
			listener.activity.uploadDialog = new UploadPVoiceDialog(listener.activity){
				@Override
				protected void onVoiceRecorded(String voicePath)
				{
					listener.activity.uploadVoice(voicePath);
				}
			};
		}

		listener.activity.uploadDialog.show();
	}
}
