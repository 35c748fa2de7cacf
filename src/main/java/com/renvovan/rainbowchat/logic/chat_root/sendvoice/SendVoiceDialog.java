/*
 * Bottom-anchored recording dialog that drives a SendVoiceWrapper. The wrapper is built in
 * onCreate against this dialog's views, and recording starts each time the dialog is shown. Hiding
 * or dismissing stops recording but keeps the file. The wrapper's closeUI hides the dialog, so a
 * close from inside the wrapper also runs the stop in hide().
 */
package com.renvovan.rainbowchat.logic.chat_root.sendvoice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.renvovan.rainbowchat.R;

/**
 * 发送语音信息的录音对话框。
 */
public class SendVoiceDialog extends AppCompatDialog
{
	// TAG
	private static final String TAG = SendVoiceDialog.class.getSimpleName();

	protected SendVoiceWrapper sendVoiceWrapper = null;

	private Activity parentActivity = null;
	private String friendUid = null;
	private String usedFor = "";

	public SendVoiceDialog(Activity context, String friendUid, String usedFor)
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

		// 停止录音
		this.sendVoiceWrapper.stop(false);
	}

	@Override
	public void dismiss() {
		// 停止录音
		this.sendVoiceWrapper.stop(false);

		super.dismiss();
	}


	protected void initViews() {
		setContentView(R.layout.chatting_list_view_voice_recording_popup);
		// Touches outside the dialog do not close it, unlike the chat voice dialog.
		setCanceledOnTouchOutside(false);

		this.sendVoiceWrapper = new SendVoiceWrapper(this.parentActivity, this.friendUid, usedFor) {
			@Override
			protected View findViewById(int id) {
				return SendVoiceDialog.this.findViewById(id);
			}

			@Override
			public void closeUI() {
				SendVoiceDialog.this.hide();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.BOTTOM);

		init();
	}

	@Override
	public void show() {
		super.show();

		// Must follow super.show(): on the first show that call runs onCreate, which creates the
		// wrapper.
		this.sendVoiceWrapper.start();
	}

	protected void initListeners() {}
}
