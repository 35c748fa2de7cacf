/*
 * Bottom-anchored dialog with a transparent window that shows the chat voice layout and closes
 * when the user touches outside it. The constructor only stores the activity, friend uid and
 * usedFor. Views are set up in onCreate, which Android runs on the first show(). hide, dismiss and
 * show add nothing to the base dialog. Listener setup is an empty hook that subclasses can
 * override.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatDialog;

import com.renvovan.rainbowchat.R;

public class SendChatVoiceDialog extends AppCompatDialog
{
	// TAG
	private static final String TAG = SendChatVoiceDialog.class.getSimpleName();

	protected SendVoiceWrapper sendVoiceWrapper = null;

	private Activity parentActivity = null;
	private String friendUid = null;
	private String usedFor = "";

	public SendChatVoiceDialog(Activity context, String friendUid, String usedFor)
	{
		super(context);

		this.parentActivity = context;
		this.friendUid = friendUid;
		this.usedFor = usedFor;
	}

	private void init() {
		initViews();
		initListeners();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	protected void initViews() {
		setContentView(R.layout.chat_send_voice_layout);

		setCanceledOnTouchOutside(true);
	}

	protected void initListeners() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 颜色
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows,
		// and bottom gravity pins the window to the screen's lower edge.
		getWindow().setGravity(Gravity.BOTTOM);

		init();
	}

	@Override
	public void show() {
		super.show();

	}
}
