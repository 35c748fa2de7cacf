/*
 * Click handler that cancels the wrapper's recording, deleting the recorded file, and then closes
 * its UI.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.view.View;

class ClickCancelListener implements View.OnClickListener
{
	final SendMsgVoiceWrapper wrapper;

	ClickCancelListener(SendMsgVoiceWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	@Override
	public void onClick(View v)
	{
		wrapper.cancelRecording(true);
	}
}
