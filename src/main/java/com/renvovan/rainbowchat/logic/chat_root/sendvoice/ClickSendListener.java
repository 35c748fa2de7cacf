/*
 * Click handler that stops recording, closes the UI and sends the recorded voice file through the
 * wrapper.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.view.View;

class ClickSendListener implements View.OnClickListener
{
	final SendMsgVoiceWrapper wrapper;

	ClickSendListener(SendMsgVoiceWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	@Override
	public void onClick(View v)
	{
		wrapper.sendVoice();


	}
}
