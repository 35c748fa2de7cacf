/*
 * Provides a bottom-anchored recording dialog that wires an HttpRequestExecutor to its views and
 * reports each finished recording through the abstract onVoiceRecorded. The recorder is built in
 * onCreate, which the first show triggers before prepare runs. Both hide and dismiss stop the
 * recorder.
 */
package com.renvovan.rainbowchat.logic.profile.voice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.renvovan.rainbowchat.R;

import voice.HttpRequestExecutor;

/**
 * 上传个人语音时使用的录音对话框.
 */
public abstract class UploadPVoiceDialog extends AppCompatDialog {
	private final static String TAG = UploadPVoiceDialog.class.getSimpleName();


	// 录音控制对象
	protected HttpRequestExecutor recorder = null;
	private Activity activity = null;

	public UploadPVoiceDialog(Activity activity)
	{
		super(activity);

		this.activity = activity;
	}

	private void init()
	{
		initViews();
		initListeners();
	}

	@Override
	public void dismiss()
	{
		this.recorder.stop(false);
		super.dismiss();
	}

	/**
	 * hide, which the recorder's close also calls, keeps the dialog instance, so the next show
	 * prepares the same recorder again.
	 */
	@Override
	public void hide()
	{
		super.hide();
		this.recorder.stop(false);
	}

	protected void initViews()
	{
		setContentView(R.layout.main_more_profile_pvoice_recording_popup);
		setCanceledOnTouchOutside(false);

		this.recorder = new HttpRequestExecutor(activity)
		{
			@Override
			public void close()
			{
				// 录音控件要求关闭时隐藏本对话框
				UploadPVoiceDialog.this.hide();
			}

			@Override
			protected View findView(int viewId)
			{
				return UploadPVoiceDialog.this.findViewById(viewId);
			}

			@Override
			protected void onRecordComplete(String fullFileName)
			{
				onVoiceRecorded(fullFileName);
			}
		};
	}

	protected abstract void onVoiceRecorded(String voiceFilePath);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The transparent background and bottom gravity are set before init installs the content
		// view.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setGravity(Gravity.BOTTOM);

		init();
	}

	protected void initListeners()
	{
	}

	@Override
	public void show() {
		super.show();

		this.recorder.prepare();
	}

}
